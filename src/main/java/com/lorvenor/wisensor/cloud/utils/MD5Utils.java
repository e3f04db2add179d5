/*
 * Computes an MD5 digest and turns it into a 32-character hex string.
 */
package com.lorvenor.wisensor.cloud.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * Lowercase hex of the MD5 of the UTF-8 text.
     */
    public static String md5(String string) {
        try {
            // A null string throws here with a NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a signed byte into 0–255, so -1 gives "ff", and %02x pads 10 to
                // "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this branch is not expected.
            throw new RuntimeException(e);
        }
    }
}
