/*
 * Serializable so it can travel in a Bundle, with a fixed serialVersionUID. cardNo and transTime
 * are filled after construction, as PayResponseParser does.
 */
package com.brivofen.nfc.model;

import com.valnovio.common.util.ApiResult;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A payment's answer; it travels in a Bundle to the result screen.
 */
public class PayResultResponse extends ApiResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cardNo;
	public String transTime;

	public PayResultResponse(String code, String msg, JSONObject data) {
		super(code, msg, data);
	}
}
