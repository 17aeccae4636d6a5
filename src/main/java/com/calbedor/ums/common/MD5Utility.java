/*
 * Hashes text into a 32-character lower-case hex MD5 string, giving "" on any failure, a null
 * input included.
 */
package com.calbedor.ums.common;

import java.security.MessageDigest;

public class MD5Utility {

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5Appkey(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0 to 255, so byte -1 prints as "ff"
                // rather than "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.printError("UMS_MD5Utility_md5Appkey", "Exception: " + e.getMessage(), e);
            return "";
        }
    }
}
