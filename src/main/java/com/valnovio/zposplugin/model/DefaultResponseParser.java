/*
 * Wraps the code, description and raw JSON data unchanged in an ApiResult, for replies whose
 * payload needs no field mapping.
 */
package com.valnovio.zposplugin.model;

import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;

import org.json.JSONObject;

/**
 * 默认解析
 */

class DefaultResponseParser extends JsonResponseParser {
    @Override
    public ApiResult buildResult(String resultCode, String resultDesc, JSONObject jsonArr) {
        return new ApiResult(resultCode, resultDesc, jsonArr);
    }
}
