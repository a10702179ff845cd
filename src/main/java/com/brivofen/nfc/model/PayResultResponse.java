package com.brivofen.nfc.model;

import com.valnovio.common.util.ApiResult;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A payment's answer; it travels in a Bundle to the result screen, so its fields are kept apart
 * from the JSON.
 */
public class PayResultResponse extends ApiResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String resultCode;
	public String resultMsg;
	public String orderId;
	public String outOrderId;
	public String totalAmount;
	public String cardNo;
	public String transTime;

	public PayResultResponse(String code, String msg, JSONObject data) {
		super(code, msg, data);
		resultCode = code;
		resultMsg = msg;
	}

	@Override
	public String getCode() {
		return resultCode;
	}

	@Override
	public String getMsg() {
		return resultMsg;
	}
}
