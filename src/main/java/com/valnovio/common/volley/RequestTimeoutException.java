/*
 * The timeout case, set apart so callers can test for it.
 */
package com.valnovio.common.volley;

/**
 * The server did not answer in time.
 */
public class RequestTimeoutException extends RequestException {
	public RequestTimeoutException(Throwable cause) {
		super(cause);
	}
}
