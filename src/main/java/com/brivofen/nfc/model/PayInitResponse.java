/*
 * The constructor passes code, msg and data on; token and encryptedKey stay null until they are
 * assigned after parsing.
 */
package com.brivofen.nfc.model;

import com.valnovio.common.util.ApiResult;

import org.json.JSONObject;

/**
 * The verify answer: the session's token and the work key enciphered under the session key.
 */
public class PayInitResponse extends ApiResult {
	public String token;
	public String encryptedKey;

	public PayInitResponse(String code, String msg, JSONObject data) {
		super(code, msg, data);
	}
}
