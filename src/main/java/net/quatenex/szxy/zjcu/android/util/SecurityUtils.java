/*
 * Computes MD5 and SHA-1 digests as lowercase hex, builds request signatures, and decodes Base64
 * password strings. Strings are turned into bytes as UTF-8, and a null string is hashed as an
 * empty one.
 */
package net.quatenex.szxy.zjcu.android.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 摘要、请求签名与服务器密码串的解码。
 * <ul>
 * <li>encodeByMD5 / encodeBySHA1：UTF-8字节的摘要，32/40位小写十六进制。</li>
 * <li>getHttpParamsSecuryKey：参数按名称排序后拼成 name1=value1&amp;name2=value2 （null值当作空串，
 * 参数中已有的每一项都参与），末尾直接接上key（null当作空串），再取encodeByMD5。服务器去掉收到的
 * securyKey参数后按同样方法重算并比较。</li>
 * <li>decodeBySelf：服务器下发的密码串是密码UTF-8字节的Base64（RFC 4648，标准字母表）。</li>
 * </ul>
 */
public abstract class SecurityUtils {

	private static final String UTF8 = "UTF-8";

	public static String encodeByMD5(String str) {
		return digest("MD5", getBytes(str));
	}

	public static String encodeByMD5(byte[] bytes) {
		return digest("MD5", bytes);
	}

	public static String encodeBySHA1(String str) {
		return digest("SHA-1", getBytes(str));
	}

	public static String decodeBySelf(String str) {
		if (str == null) {
			return null;
		}
		try {
			// Base64.DEFAULT reads the standard alphabet and allows line breaks. Malformed input
			// makes Base64.decode throw IllegalArgumentException.
			return new String(Base64.decode(str, Base64.DEFAULT), UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getHttpParamsSecuryKey(Map<String, String> params, String key) {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts the parameters by name, whatever map type the caller
		// passes. For example, {b=2, a=1} with key k is hashed as a=1&b=2k. An empty map hashes
		// just the key.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
		}
		sb.append(key == null ? "" : key);
		return encodeByMD5(sb.toString());
	}

	private static byte[] getBytes(String str) {
		try {
			return (str == null ? "" : str).getBytes(UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String digest(String algorithm, byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(bytes);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte becomes two hex digits, high nibble first. The masking makes negative
				// bytes work: (byte) 0xA3 gives a3, and 0x05 keeps its leading zero as 05.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
