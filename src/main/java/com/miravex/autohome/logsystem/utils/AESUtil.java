package com.miravex.autohome.logsystem.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the data of POST error reports: each report gets its own key (genKey), which travels
 * wrapped by RSAUtil. Keys and results are Base64 text; null on any failure.
 */
public class AESUtil {
	private static final String TAG = "AESUtil";

	public static String genKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			return Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
			return null;
		}
	}

	public static String encode(String key, String plain) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
			return null;
		}
	}
}
