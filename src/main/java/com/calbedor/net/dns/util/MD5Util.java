/*
 * Hashes a string to a 32-character lower-case hex MD5 digest, returning null for null input or
 * when hashing fails.
 */
package com.calbedor.net.dns.util;

import java.security.MessageDigest;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes; null for null input.
     */
    public static String md5(String string) {
        if (string == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed "ff"; %02x
                // pads 10 to "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e("MD5Util", null, e);
            return null;
        }
    }
}
