package com.ralsadex.pustaka.cryp;

import java.security.MessageDigest;

/**
 * The MD5 digest of a password, as lower-case hex: the form the server stores and compares.
 */
public class md5 {

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
