package com.vivo.vcodecommon;

/**
 * String helpers.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Joins the string forms of all parts; null parts print as "null".
     */
    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty string.
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static int parse2Int(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are ignored, so " 42 " gives 42. Non-numeric text or a value
            // outside the int range gives defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
