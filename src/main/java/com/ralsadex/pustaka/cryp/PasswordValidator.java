package com.ralsadex.pustaka.cryp;

import java.util.regex.Pattern;

/**
 * The password rule of the registration form: letters and digits, both present, at least 8
 * characters ("Format Password Salah [A-z][0-9] Min 8 Character").
 */
public class PasswordValidator {

    private static final Pattern PASSWORD = Pattern.compile(
            "^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{8,}$");

    public boolean validate(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
