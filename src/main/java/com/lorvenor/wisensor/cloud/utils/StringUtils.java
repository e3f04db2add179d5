package com.lorvenor.wisensor.cloud.utils;

public class StringUtils {

    public static boolean isEmptyOrNull(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Gives defaultValue when the text is not a whole number.
     */
    public static int toInt(String string, int defaultValue) {
        try {
            return Integer.parseInt(string.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
