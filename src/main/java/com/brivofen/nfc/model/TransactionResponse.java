/*
 * Built with code, msg and data; BalanceResponseParser then fills the three fields from the same
 * data object.
 */
package com.brivofen.nfc.model;

import com.valnovio.common.util.ApiResult;

import org.json.JSONObject;

/**
 * A balance answer: the balance, the card number and the time.
 */
public class TransactionResponse extends ApiResult {
	public String balance;
	public String cardNo;
	public String transTime;

	public TransactionResponse(String code, String msg, JSONObject data) {
		super(code, msg, data);
	}
}
