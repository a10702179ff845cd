/*
 * Carries a response's status code, message and optional JSON payload; the code "00" held in
 * SUCCESS_CODE marks success, and the two-argument constructor leaves data null.
 */
package com.valnovio.common.util;

import org.json.JSONObject;

public class ApiResult {
	public static String SUCCESS_CODE = "00";

	String code;
	String msg = "";
	JSONObject data;

	public ApiResult(String code, String msg, JSONObject data) {
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	public ApiResult(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}
	
	public ApiResult() {

	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public JSONObject getData() {
		return data;
	}

}
