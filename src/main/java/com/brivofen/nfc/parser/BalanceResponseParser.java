/*
 * Turns a balance answer into a TransactionResponse by copying balance, cardNo and transTime from
 * the data object. optString gives "" for a missing key, so absent fields read as "" rather than
 * null.
 */
package com.brivofen.nfc.parser;

import com.brivofen.nfc.model.TransactionResponse;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;

import org.json.JSONObject;

/** Reads a balance answer: balance, cardNo, transTime. */
public class BalanceResponseParser extends JsonResponseParser {
	@Override
	public ApiResult buildResult(String code, String msg, JSONObject data) {
		TransactionResponse response = new TransactionResponse(code, msg, data);
		response.balance = data.optString("balance");
		response.cardNo = data.optString("cardNo");
		response.transTime = data.optString("transTime");
		return response;
	}
}
