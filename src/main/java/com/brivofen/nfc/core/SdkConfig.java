/*
 * Holds the NFC SDK's gateway mode and addresses; setMode changes the address that every later
 * baseUrl call returns.
 */
package com.brivofen.nfc.core;

/**
 * Which gateway the NFC SDK talks to. The test address comes from the setting gateway.url (a
 * system property) when it is set.
 */
public class SdkConfig {
	/**
	 * Read once, when the class loads, so gateway.url must be set before that; Phone sets it
	 * first.
	 */
	static final String TEST_BASE_URL = System.getProperty("gateway.url", "http://203.0.113.10:4186/payment-pre-interface/");
	static final String PROD_BASE_URL = "https://gateway.example/";
	/**
	 * The test gateway is used until setMode(false).
	 */
	static boolean test = true;
	/** The key the session key is wrapped under; null is the gateway key the crypto library holds. */
	public static String serverKey = null;

	/** true: the test gateway; false: production. */
	public static void setMode(boolean test) {
		SdkConfig.test = test;
	}

	static String baseUrl() {
		return test ? TEST_BASE_URL : PROD_BASE_URL;
	}
}
