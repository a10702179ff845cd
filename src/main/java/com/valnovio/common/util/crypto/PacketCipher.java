/*
 * Encrypts text under key by delegating to CryptoUtils.encrypt.
 */
package com.valnovio.common.util.crypto;

/**
 * Enciphers a request packet under a session key.
 */
public class PacketCipher {
	public static String encrypt(String key, String text) {
		return CryptoUtils.encrypt(key, text);
	}
}
