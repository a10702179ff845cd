/*
 * Callback for VolleyUtils requests.
 */
package com.valnovio.common.volley;

import com.valnovio.common.util.ApiResult;

/**
 * Answers of VolleyUtils requests, on the main thread. requestCode is the caller's own code.
 */
public interface RequestCallback {
	/**
	 * VolleyUtils calls both methods without messages.
	 */
	public void onSuccess(int requestCode, ApiResult result, String... messages);

	public void onError(int requestCode, RequestException error, String... messages);
}
