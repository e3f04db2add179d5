package com.lorvenor.wisensor.cloud.utils;

import java.util.regex.Pattern;

public class MACUtils {
    private static final Pattern MAC_PATTERN = Pattern.compile("[0-9a-fA-F]{2}([-:])[0-9a-fA-F]{2}(\\1[0-9a-fA-F]{2}){4}");

    /**
     * True for six hex pairs joined all by '-' or all by ':'.
     */
    public static boolean isAvailable(String mac) {
        return mac != null && MAC_PATTERN.matcher(mac).matches();
    }
}
