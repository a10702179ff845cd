/*
 * Turns the verify answer into a PayInitResponse. The JSON field wk is stored as encryptedKey, and
 * a missing key gives an empty string.
 */
package com.brivofen.nfc.response;

import com.brivofen.nfc.model.PayInitResponse;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;

import org.json.JSONObject;

/** Reads the verify answer: token and wk. */
public class VerifyResponse extends JsonResponseParser {
	@Override
	public ApiResult buildResult(String code, String msg, JSONObject data) {
		PayInitResponse response = new PayInitResponse(code, msg, data);
		response.token = data.optString("token");
		response.encryptedKey = data.optString("wk");
		return response;
	}
}
