/*
 * Static values the NFC screens share for one payment session. Nothing here resets them, so each
 * keeps its value until the next session writes it. The same two keys are also kept under the
 * extra names key, dataKey and packKey.
 */
package com.brivofen.nfc.config;

/**
 * Values of the current NFC payment session, shared by the screens.
 */
public class AppConfig {
	/** Calls go to the test gateway. */
	public static boolean debug;
	/** The gateway's token for this session. */
	public static String token;
	/** The work key the gateway issued: it enciphers the card fields and the PIN. */
	public static String payKey;
	/** The session key sent with the verify request: it enciphers the order and pay packets. */
	public static String sessionKey;
	public static boolean useStreamOrder;
	/** The session key, under the name the verify answer is read with. */
	public static String key;
	/** The work key, under the name the card fields are enciphered with. */
	public static String dataKey;
	/** The session key, under the name the pay packet is enciphered with. */
	public static String packKey;
}
