/*
 * Resolves a domain to IP addresses through an HTTP lookup that carries the name DES-encrypted and
 * hex-encoded. queryIP chains encode, the GET request, decode and parsing of the ';'-separated
 * reply, and returns null at the first step that fails. encode and decode use the same key and
 * DES/ECB/PKCS5Padding, with bytes2HexString and hexString2Bytes as the text form.
 */
package com.calbedor.net.dns.query;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.calbedor.net.dns.bean.DNSDomain;
import com.calbedor.net.dns.bean.DNSIP;
import com.calbedor.net.dns.net.HttpManager;
import com.calbedor.net.dns.util.IpUtil;
import com.calbedor.net.dns.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class QueryEngineImpl implements QueryEngine
{
	private static final String TAG = "QueryEngineImpl";

	/**
	 * DNSPOD_ID goes out as the id parameter. The UTF-8 bytes of DNSPOD_KEY are the DES key in
	 * both directions, and a key the cipher rejects makes encode and decode return null.
	 */
	public static final String DNSPOD_ID = "YOUR_DNSPOD_ID";
	public static final String DNSPOD_KEY = "PLACEHLD";

	@Override
	public DNSDomain queryIP(final String domain)
	{
		DNSDomain dnsDomain = null;

		String encodedDomain = encode(domain);

		if(TextUtils.isEmpty(encodedDomain))
		{
			LogUtil.w(TAG, "encode domain fail domain:" + domain);

			return dnsDomain;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("dn", encodedDomain);
		params.put("id", DNSPOD_ID);

		String responseContent = HttpManager.doHttpGet("http://119.29.29.29/d", params);

		if(TextUtils.isEmpty(responseContent))
		{
			LogUtil.w(TAG, "response content empty domain:" + domain);

			return dnsDomain;
		}

		// A wrong key, or a body whose decoded length is not a multiple of 8, makes doFinal throw;
		// decode catches it and returns null.
		responseContent = decode(responseContent);

		if (TextUtils.isEmpty(responseContent))
		{
			LogUtil.w(TAG, "decode response content fail domain:" + domain);

			return dnsDomain;
		}

		List<DNSIP> dnsIPs = new ArrayList<DNSIP>();

		String ipStrs[] = responseContent.split(";");

		// One invalid entry discards the whole answer rather than keeping the valid ones.
		for (String ipStr : ipStrs)
		{
			if(!IpUtil.isIPAddress(ipStr))
			{
				LogUtil.w(TAG, "illegal ip string:" + ipStr);

				return dnsDomain;
			}

			dnsIPs.add(new DNSIP(ipStr));
		}

		// Keeps the first two addresses in reply order; a four-IP reply loses index 3, then index
		// 2.
		while(dnsIPs.size() > 2)
		{
			dnsIPs.remove(dnsIPs.size() - 1);
		}

		dnsDomain = new DNSDomain(domain, dnsIPs);

		return dnsDomain;
	}

	/**
	 * PKCS5 padding rounds up to a multiple of 8 bytes, so a 10-byte name yields 16 cipher bytes
	 * and 32 hex characters. Any exception, including a null argument, is logged and gives null.
	 */
	public static String encode(final String string)
	{
		String encodeStr = null;

		try
		{
			SecretKeySpec key = new SecretKeySpec(DNSPOD_KEY.getBytes("UTF-8"), "DES");

			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

			cipher.init(Cipher.ENCRYPT_MODE, key);

			byte[] encodeByteS = cipher.doFinal(string.getBytes("UTF-8"));

			encodeStr = bytes2HexString(encodeByteS);

		}
		catch (Exception e)
		{
			LogUtil.e(TAG, null, e);
		}

		return encodeStr;
	}

	public static String bytes2HexString(byte[] src)
	{
		String hexStr = null;

		if (src == null || src.length <= 0)
		{
			return hexStr;
		}

		StringBuilder stringBuilder = new StringBuilder("");

		int i;

		for (i = 0; i < src.length; i++)
		{
			// 每个byte是8个bit，和0xFF做与运算后就得到了这个byte对应的int值
			int v = src[i] & 0xFF;

			// 把这个int值变成16进制
			String hv = Integer.toHexString(v);

			// toHexString drops the leading zero, e.g. 0x0A gives "a", so the padding keeps each
			// byte two characters wide for hexString2Bytes.
			if (hv.length() < 2)
			{
				stringBuilder.append(0);
			}

			stringBuilder.append(hv);
		}

		hexStr = stringBuilder.toString();

		return hexStr;
	}

	public static String decode(final String string)
	{
		String decodeStr = null;

		try
		{
			SecretKeySpec key = new SecretKeySpec(DNSPOD_KEY.getBytes("UTF-8"), "DES");

			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, key);

			byte[] encodeStringBytes = hexString2Bytes(string);

			byte[] decodeStringBytes = cipher.doFinal(encodeStringBytes);

			decodeStr = new String(decodeStringBytes, "UTF-8");
		}
		catch (Exception e)
		{
			LogUtil.e(TAG, null, e);
		}

		return decodeStr;
	}

	/**
	 * Upper-casing lets the lowercase output of bytes2HexString match charToByte's table. Each
	 * pair becomes a high and a low nibble, e.g. "3f" gives 0x3F. Empty or null input returns
	 * null.
	 */
	@SuppressLint("DefaultLocale")
	public static byte[] hexString2Bytes(String src)
	{
		byte[] decodeBytes = null;

		if (TextUtils.isEmpty(src))
		{
			return decodeBytes;
		}

		String str = src.toUpperCase();

		int byteLen = str.length() / 2;

		char[] chars = str.toCharArray();

		decodeBytes = new byte[byteLen];

		for (int i = 0; i < byteLen; i++)
		{
			int pos = i * 2;
			decodeBytes[i] = (byte) (charToByte(chars[pos]) << 4 | charToByte(chars[pos + 1]));
		}

		return decodeBytes;
	}

	private static byte charToByte(char c)
	{
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}
