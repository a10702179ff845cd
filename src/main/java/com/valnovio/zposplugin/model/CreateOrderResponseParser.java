/*
 * Parses the createOrder reply into an ExtraInfo, storing memberId in title, orderId in value and
 * merchantName in hint. Without a data object, only the result code and description are set.
 */
package com.valnovio.zposplugin.model;

import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;
import com.valnovio.zposplugin.model.type.ExtraInfo;

import org.json.JSONObject;

class CreateOrderResponseParser extends JsonResponseParser {
    @Override
    public ApiResult buildResult(String resultCode, String resultDesc, JSONObject jsonArr) {
        ExtraInfo extraInfo = new ExtraInfo(resultCode,resultDesc);
        if (jsonArr!=null) {
            extraInfo.title = jsonArr.optString("memberId");
            extraInfo.value = jsonArr.optString("orderId");
            extraInfo.hint = jsonArr.optString("merchantName");
        }
        return extraInfo;
    }
}
