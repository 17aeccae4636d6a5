package com.miravex.autohome.logsystem.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a Base64 X.509 public key (AHLogSystem.RSA_PUB_KEY): wraps the AES key of a report.
 * The result is Base64 text; null on any failure.
 */
public class RSAUtil {
	private static final String TAG = "RSAUtil";

	public static String encode(String publicKey, String plain) {
		try {
			X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e(TAG, null, e);
			return null;
		}
	}
}
