/*
 * Carries either a failed ApiResult or the error behind a request.
 */
package com.valnovio.common.volley;

import com.valnovio.common.util.ApiResult;

/**
 * A request that did not succeed: the server's ApiResult when it answered with a failure code,
 * else null and the cause.
 */
public class RequestException extends Exception {
	private final ApiResult result;

	public RequestException(ApiResult result) {
		// The message comes from the server's msg.
		super(result.getMsg());
		this.result = result;
	}

	public RequestException(Throwable cause) {
		super(cause);
		this.result = null;
	}

	/**
	 * null when the request failed with a cause instead of a server answer.
	 */
	public ApiResult getResult() {
		return result;
	}
}
