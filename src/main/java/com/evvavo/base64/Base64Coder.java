package com.evvavo.base64;

import android.util.Base64;

/**
 * Base64 编码.
 */
public class Base64Coder {

	/**
	 * 编码为 Base64 文本, 每行 76 个字符, 每行以 "\n" 结尾.
	 */
	public static String encodeLines(byte[] in) {
		// Base64.DEFAULT adds the line breaks; Base64.NO_WRAP would give a single line.
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}
