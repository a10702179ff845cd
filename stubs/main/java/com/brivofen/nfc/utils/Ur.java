package com.brivofen.nfc.utils;

import android.util.Base64;
import android.widget.Button;

import com.valnovio.common.pos.HexUtils;
import com.valnovio.wepayplatform.ValnovioCrypto;

/**
 * Stand-in for the secure keypad library, whose names its callers use scrambled. It keeps the
 * digits typed in one entry session and gives them out only as a PIN block enciphered with the
 * crypto library's 3DES.
 */
public class Ur {
	private static final StringBuilder digits = new StringBuilder();

	/** Tags a digit key with its digit. */
	public static void initNative(Button key) {
		key.setTag(key.getText().toString());
	}

	/** Appends a digit. */
	public static void u3B95960E25161990(String digit) {
		digits.append(digit);
	}

	/** Deletes the last digit. */
	public static void d88103A7739449C8E() {
		if (digits.length() > 0)
			digits.deleteCharAt(digits.length() - 1);
	}

	/** Clears the digits. */
	public static void c0E3E286253A54697() {
		digits.setLength(0);
	}

	/** Starts an entry session under key. */
	public static void f57F6233905987130(String key) {
		digits.setLength(0);
	}

	/**
	 * The PIN block ("0" + length + digits, F-padded to 8 bytes) enciphered under key, in hex.
	 */
	public static String h218A291B6D5EA418(String key) {
		String block = ("0" + digits.length() + digits + "FFFFFFFFFFFFFFFF").substring(0, 16);
		String cipher = ValnovioCrypto.TripleDes_Encrypt(HexUtils.fromHex(block), key.getBytes());
		return HexUtils.toHex(Base64.decode(cipher, Base64.DEFAULT));
	}
}
