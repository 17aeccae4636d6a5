package com.calbedor.ahcrashanalysis.util;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * Lower-case hex MD5 of the UTF-8 text; "" for null.
	 */
	public static String md5(String str) {
		if (str == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			LogUtil.e("Md5Util", null, e);
			return "";
		}
	}
}
