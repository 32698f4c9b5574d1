package com.dorsario.lock.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtils {

    /**
     * Three digits, then two groups of four, each optionally preceded by whitespace. For example,
     * "138 1234 5678" gives "13812345678".
     */
    private static final Pattern PHONE_PATTERN =
            Pattern.compile("[0-9][0-9][0-9](\\s*[0-9]{4}){2}");

    /**
     * Extracting a phone number from a SMS message, the appropriate phone number is 11 digits,
     * optionally separated by whitespace.
     */
    public static String extractPhoneNumber(String message) {
        // message must not be null. Only the first match is used, and a longer digit run yields
        // its first 11 digits.
        Matcher matcher = PHONE_PATTERN.matcher(message);
        if (matcher.find()) {
            return matcher.group().replaceAll("\\s", "");
        }

        return null;
    }

    /**
     * Any six or more characters pass, and null or empty fails.
     */
    public static boolean hasMinimumLength(String captcha) {
        return !TextUtils.isEmpty(captcha) && captcha.length() >= 6;
    }
}
