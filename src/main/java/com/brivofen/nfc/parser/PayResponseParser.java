/*
 * Turns a payment answer into a PayResultResponse holding cardNo and transTime from the data
 * object; missing keys read as "" through optString.
 */
package com.brivofen.nfc.parser;

import com.brivofen.nfc.model.PayResultResponse;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;

import org.json.JSONObject;

/** Reads a payment's answer. */
public class PayResponseParser extends JsonResponseParser {
	@Override
	public ApiResult buildResult(String code, String msg, JSONObject data) {
		PayResultResponse response = new PayResultResponse(code, msg, null);
		response.cardNo = data.optString("cardNo");
		response.transTime = data.optString("transTime");
		return response;
	}
}
