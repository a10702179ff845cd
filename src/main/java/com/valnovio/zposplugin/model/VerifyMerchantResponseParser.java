/*
 * Parses the verifyMerchant reply into a SimpleInfo, putting merchantName in value, token in title
 * and wk in hint. Callers must therefore read the token from title.
 */
package com.valnovio.zposplugin.model;

import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;
import com.valnovio.zposplugin.model.type.SimpleInfo;

import org.json.JSONObject;

class VerifyMerchantResponseParser extends JsonResponseParser {
    @Override
    public ApiResult buildResult(String resultCode, String resultDesc, JSONObject jsonArr) {
        SimpleInfo simpleInfo = new SimpleInfo(resultCode,resultDesc);
        simpleInfo.setValue(jsonArr.optString("merchantName"));
        simpleInfo.setTitle(jsonArr.optString("token"));
        simpleInfo.setHint(jsonArr.optString("wk"));
        return simpleInfo;
    }
}
