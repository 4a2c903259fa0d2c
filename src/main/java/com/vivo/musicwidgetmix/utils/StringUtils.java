package com.vivo.musicwidgetmix.utils;

/**
 * String checks shared by the app.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String str) {
        // trim removes only characters up to the space character, so other Unicode whitespace does
        // not count as blank.
        return str == null || str.trim().length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True when the string is one or more ASCII digits. */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Signs, decimal points and non-ASCII digits fail the check. There is no length limit,
            // so a true result may still not fit an int.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** The decimal value of the string, or 0 when it is not a number that fits an int. */
    public static int parseInt(String str) {
        try {
            // Surrounding spaces are allowed and a leading '+' parses. Null or overflow gives 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** True when the device type reported by the platform is the given type, ignoring case. */
    public static boolean isTypeMatch(String type, String deviceType) {
        // Only deviceType is trimmed.
        return type != null && deviceType != null && type.equalsIgnoreCase(deviceType.trim());
    }
}
