/*
 * The constructor passes code, msg and data to ApiResult and leaves memberId, orderId and
 * merchantName null until they are assigned.
 */
package com.brivofen.nfc.model;

import com.valnovio.common.util.ApiResult;

import org.json.JSONObject;

/**
 * The created order: the member, the order id and the merchant's name.
 */
public class MemberResponse extends ApiResult {
	public String memberId;
	public String orderId;
	public String merchantName;

	public MemberResponse(String code, String msg, JSONObject data) {
		super(code, msg, data);
	}
}
