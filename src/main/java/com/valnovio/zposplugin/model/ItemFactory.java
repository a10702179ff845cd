/*
 * Plugs into JsonResponseParser by wrapping each parsed name, value and JSON object in a plain
 * ApiResult, unchanged.
 */
package com.valnovio.zposplugin.model;

import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;

import org.json.JSONObject;

class ItemFactory extends JsonResponseParser {
	@Override
	public ApiResult buildResult(String name, String value, JSONObject obj) {
		return new ApiResult(name, value, obj);
	}
}
