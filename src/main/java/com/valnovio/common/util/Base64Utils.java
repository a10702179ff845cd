/*
 * Base64 decoding, UTF-8 bytes, random keys, amount formatting and display width.
 */
package com.valnovio.common.util;

import android.util.Base64;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class Base64Utils {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] decode(String text) {
		return Base64Decoder.decodeString(text, Base64.DEFAULT);
	}

	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A random key of length letters and digits.
	 */
	public static String generateRandom(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each character is drawn from the 62 letters and digits with SecureRandom, so every
			// position is uniform.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Fen to yuan with two decimals: 1250 gives "12.50".
	 */
	public static String formatAmount(long fen) {
		// Moving the point two places keeps two decimals: 5 gives "0.05", 0 gives "0.00", and
		// −1250 gives "−12.50".
		return BigDecimal.valueOf(fen).movePointLeft(2).toPlainString();
	}

	/**
	 * The width of text in ems: a character outside ASCII counts as two.
	 */
	public static int textLength(String text) {
		if (text == null)
			return 0;
		int length = 0;
		for (int i = 0; i < text.length(); i++) {
			// Anything at or above 0x80 counts two, so "a中" has width 3. null gives 0.
			length += text.charAt(i) < 0x80 ? 1 : 2;
		}
		return length;
	}
}
