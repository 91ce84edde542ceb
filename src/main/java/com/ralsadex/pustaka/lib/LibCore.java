package com.ralsadex.pustaka.lib;

import android.content.Context;

public class LibCore {

  private Context context;
  private int evenOdd;
  public static final String TAG = LibCore.class.getSimpleName();

  public static final int ENC = 0;

  static {
    // Loads the native library once, when the class is first used; crypt and getUrl cannot run
    // without it.
    System.loadLibrary("ecbook");
  }

  public LibCore(Context context) {
    this.context = context;
    evenOdd = 0;
  }

  /**
   * API Url endpoint keys
   */
  public static class API {
    public static final int APP_REGISTER = 50101;
    public static final int APP_LOGIN = 50102;
  }

  public static class KEY {

  }

  /**
   * Native encryption or decryption of raw bytes. enc_type equal to ENC encrypts; getCrypt treats
   * every other value as decrypt.
   */
  private native byte[] crypt(Context context, byte[] param, int enc_type);

  private native String getUrl(Context context, int key);

  /**
   * Return the API URL provided by the native library.
   *
   * @param key is the requested API endpoint
   * @return API URL endpoint String
   */
  public synchronized String getApiUrl(int key) {
    return getUrl(context, key);
  }

  /**
   * Encrypts (enc_type == ENC, result hex encoded) or decrypts a hex encoded string
   * with the native library, using the UTF-8 charset.
   *
   * @return encrypted or decrypted string, or null on failure
   */
  public synchronized String getCrypt(String param, int enc_type) {
    String result = null;
    try {
      if (enc_type == ENC) {
        // Encrypted output is hex encoded so it can travel as text. Decryption reverses this by
        // decoding hex before calling crypt.
        result = bytes2HexStr(crypt(context, param.getBytes("UTF-8"), enc_type));
      } else {
        byte input[] = hexStr2Bytes(param);
        byte output[] = crypt(context, input, enc_type);
        result = new String(output, "UTF-8");
      }
    } catch (Exception e) {
      // failures yield null
    }
    return result;
  }

  private byte[] hexStr2Bytes(String param) {
    // An empty string yields null instead of an empty array.
    if (param.length() < 1) {
      return null;
    }

    // An odd length drops the last character. For example, "abc" becomes one byte, 0xab.
    byte[] result = new byte[param.length() / 2];
    for (int i = 0; i < param.length() / 2; i++) {
      // A non-hex character throws NumberFormatException, which getCrypt catches and turns into
      // null.
      int firstDigit = Integer.parseInt(param.substring(i * 2, i * 2 + 1), 16);
      int secondDigit = Integer.parseInt(param.substring(i * 2 + 1, i * 2 + 2), 16);
      // For example, "7f" gives 7*16+15 = 127, and "ff" gives 255, which the cast stores as -1.
      int txByte = firstDigit * 16 + secondDigit;
      result[i] = (byte) txByte;
    }

    return result;
  }

  private String bytes2HexStr(byte[] input) {
    // Null or empty output gives null, so getCrypt returns null for it.
    if (input == null || input.length == 0) {
      return null;
    }

    StringBuilder ret = new StringBuilder();
    for (byte item : input) {
      // Pads bytes below 0x10 with a leading zero, so 0x0a becomes "0a". Every byte then takes
      // exactly two characters, which hexStr2Bytes relies on.
      if ((item & 0xff) < 0x10) {
        ret.append("0");
      }
      ret.append(Long.toString(item & 0xff, 16));
    }
    return ret.toString();
  }

}
