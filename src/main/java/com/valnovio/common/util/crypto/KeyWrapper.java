/*
 * Passes key to ValnovioCrypto.Public_Encrypt with publicKey.
 */
package com.valnovio.common.util.crypto;

import com.valnovio.wepayplatform.ValnovioCrypto;

import java.nio.charset.StandardCharsets;

/**
 * Wraps a key under a public key with the crypto library (null: the gateway's key it holds).
 */
public class KeyWrapper {
	public static String wrap(String publicKey, byte[] key) {
		// The key bytes are turned into a UTF-8 string first, so they must be valid text.
		return ValnovioCrypto.Public_Encrypt(new String(key, StandardCharsets.UTF_8), publicKey);
	}
}
