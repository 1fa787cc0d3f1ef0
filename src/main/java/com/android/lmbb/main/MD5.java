package com.android.lmbb.main;

import java.security.MessageDigest;

/**
 * MD5摘要：请求签名用。
 */
public class MD5 {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public MD5() {
	}

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String GetMD5Code(String strObj) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(strObj.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				sb.append(HEX_DIGITS[(digest[i] >> 4) & 0x0f]);
				sb.append(HEX_DIGITS[digest[i] & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present
			throw new RuntimeException(e);
		}
	}
}
