/*
 * Whole-string regex checks. Usernames and passwords may hold only letters and digits; no length
 * limit is checked here.
 */
package com.eldevex.jdsdk.utils;

/**
 * Field checks of the account screens.
 */
public class ValidationUtils {

    public static boolean isValidUsername(String username) {
        return username.matches("[A-Za-z0-9]+");
    }

    public static boolean isValidPassword(String password) {
        return password.matches("[A-Za-z0-9]+");
    }

    /**
     * @return whether the text is an 11-digit mainland mobile number
     */
    public static boolean isValidPhone(String phone) {
        // Example: 13800138000 passes (1, then 3, then nine digits). 12800138000 fails on its
        // second digit.
        return phone.matches("1[3-9][0-9]{9}");
    }
}
