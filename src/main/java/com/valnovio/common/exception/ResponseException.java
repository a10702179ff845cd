/*
 * Checked exception that carries a code string, also put into its message.
 */
package com.valnovio.common.exception;

/**
 * Thrown when a response cannot be read; the code says why (101: malformed JSON).
 */
public class ResponseException extends Exception {
	private final String code;

	public ResponseException(String code) {
		super("response error " + code);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
