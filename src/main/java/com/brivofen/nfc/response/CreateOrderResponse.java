/*
 * Turns a successful order-creation answer into a MemberResponse. optString leaves a field as an
 * empty string when data lacks that key.
 */
package com.brivofen.nfc.response;

import com.brivofen.nfc.model.MemberResponse;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;

import org.json.JSONObject;

/** Reads the created order: memberId, orderId, merchantName. */
public class CreateOrderResponse extends JsonResponseParser {
	@Override
	public ApiResult buildResult(String code, String msg, JSONObject data) {
		MemberResponse response = new MemberResponse(code, msg, data);
		response.memberId = data.optString("memberId");
		response.orderId = data.optString("orderId");
		response.merchantName = data.optString("merchantName");
		return response;
	}
}
