package com.valnovio.wepayplatform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's native crypto library (libvalnovio) behind ValnovioCrypto, registered
 * as a Robolectric shadow: 3DES is DESede/ECB/PKCS5Padding keyed by the key's bytes (16 bytes as
 * K1K2K1, longer keys cut to 24), cipher text in Base64; Public_Encrypt is RSA/ECB/PKCS1Padding
 * under the given Base64 X.509 key or, when none is given, the gateway stand-in's public key
 * (gateway_public.key beside the gateway's private key).
 */
@Implements(value = ValnovioCrypto.class, isInAndroidSdk = false)
public class ShadowValnovioCrypto {
	private static int mode;

	@Implementation
	public static String getVersion() {
		return "stand-in 1.0 mode " + mode;
	}

	@Implementation
	public static void Mode(int model) {
		mode = model;
	}

	@Implementation
	public static String TripleDes_Encrypt_Byte(byte[] data, byte[] key, int keyLength) {
		return Base64.getEncoder().encodeToString(tripleDes(Cipher.ENCRYPT_MODE, data, key));
	}

	@Implementation
	public static String TripleDes_Decrypt_Byte(byte[] data, byte[] key, int keyLength) {
		return new String(tripleDes(Cipher.DECRYPT_MODE, data, key), StandardCharsets.UTF_8);
	}

	@Implementation
	public static String Public_Encrypt(String data, String pik) {
		try {
			String key = pik != null ? pik : readKey("gateway_public.key");
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(key))));
			return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException | IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** 3DES as the library does it, for the gateway stand-in too. */
	public static byte[] tripleDes(int cipherMode, byte[] data, byte[] key) {
		try {
			byte[] k = Arrays.copyOf(key, 24);
			if (key.length == 16)
				System.arraycopy(key, 0, k, 16, 8);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(cipherMode, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A key file of the stand-ins on the test class path, as its Base64 text. */
	public static String readKey(String name) throws IOException {
		try (InputStream in = ShadowValnovioCrypto.class.getClassLoader().getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.US_ASCII).trim();
		}
	}
}
