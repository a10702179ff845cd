/*
 * 3DES through ValnovioCrypto, with the key taken as UTF-8 bytes.
 */
package com.valnovio.common.util.crypto;

import com.valnovio.common.util.Base64Utils;
import com.valnovio.wepayplatform.ValnovioCrypto;

import java.nio.charset.StandardCharsets;

/**
 * Text under a key with the crypto library's 3DES: cipher text is Base64.
 */
public class CryptoUtils {
	public static String encrypt(String key, String text) {
		return ValnovioCrypto.TripleDes_Encrypt(text.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
	}

	public static String decrypt(String key, String cipherText) {
		// The cipher text is Base64-decoded before decryption.
		return ValnovioCrypto.TripleDes_Decrypt(Base64Utils.decode(cipherText), key.getBytes(StandardCharsets.UTF_8));
	}
}
