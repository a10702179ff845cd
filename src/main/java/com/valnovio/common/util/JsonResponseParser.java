/*
 * Parses a JSON response body into an ApiResult, handing successful payloads to a subclass and
 * returning other outcomes directly; parse just forwards to parseResponse.
 */
package com.valnovio.common.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

import com.valnovio.common.exception.ResponseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 一般的json响应解析基类
 */
public abstract class JsonResponseParser implements ResponseParser {
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

	/**
	 * Missing code or msg read as empty strings and a missing or non-object data as null; only a
	 * code equal to SUCCESS_CODE reaches buildResult.
	 */
	public ApiResult parseResponse(String content) {
		try {
			JSONObject resjson = new JSONObject(content);
			String code = resjson.optString("code");
			String msg = resjson.optString("msg");
			JSONObject data = resjson.optJSONObject("data");
			if (ApiResult.SUCCESS_CODE.equals(code)) {
				return buildResult(code, msg, data);
			}else{
				return new ApiResult(code, msg, data);
			}
		} catch (JSONException e) {
			// Unparseable text becomes a ResponseException with code 101, thrown unchecked so no
			// declaration is needed.
			throw sneakyThrow(new ResponseException("101"));
		}
	}

	/**
	 * 
	 * @param code 请求结果的状态码
	 * @param msg 请求结果关联的信息
	 * @param data json 数据
	 */
	public abstract ApiResult buildResult(String code, String msg, JSONObject data);

	@Override
	public Object parse(String responseContent) {
		return parseResponse(responseContent);
	}

	// Throws the exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
