/*
 * Static fields shared by every screen in the process. They are written and read by the payment
 * flow and lost when the process ends. version is filled from BrivoFen.versionName when the class
 * loads.
 */
package com.valnovio.zposplugin.model;

/**
 * Session values read and written across the payment flow.
 */
public class PayConfig {
	public static boolean streamMode;
	public static boolean production;
	/** The test mode the host asked for. */
	public static boolean mode;
	/** The session key sent to the gateway with verifyMerchant. */
	public static String randomKey;
	public static String masterKey;
	public static String workKeyId;
	public static String workKey;
	/** The gateway's token for this session. */
	public static String token;
	/** The work key that enciphers the input mode. */
	public static String cryptoKey;
	public static String cardNumber;
	public static String version = BrivoFen.versionName;
	public static String sessionConfig;
	public static String sessionParams;
	public static String sessionData;
}
