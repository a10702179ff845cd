/*
 * Turns the JSON data of balance and payment replies into a TransferInfo. PaymentApi passes this
 * parser to both queryBalance and pay, and buildResult simply delegates to parseTransferInfo.
 */
package com.valnovio.zposplugin.model;

import android.text.TextUtils;

import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.util.JsonResponseParser;
import com.valnovio.zposplugin.model.type.TransferInfo;

import org.json.JSONObject;

class BalanceResponseParser extends JsonResponseParser {

    /**
     * Copies each value into a setter by its JSON key. optString yields an empty string for any
     * missing key, so absent fields never throw.
     */
    public TransferInfo parseTransferInfo(String resultCode, String resultDesc, JSONObject jsonArr) {
        TransferInfo transferInfo = new TransferInfo(resultCode, resultDesc);
        // With no data object, only the result code and description are set, and the transaction
        // type stays unset.
        if (jsonArr!=null) {
            transferInfo.setBankCode(jsonArr.optString("balance"));
            transferInfo.setMerchantCode(jsonArr.optString("merchantCode"));
            transferInfo.setTerminalId(jsonArr.optString("cardType"));
            transferInfo.setBatchNo(jsonArr.optString("bankName"));
            transferInfo.setInstructCode(jsonArr.optString("instructCode"));
            transferInfo.setOutOrderId(jsonArr.optString("outOrderId"));
            transferInfo.setTotalAmount(jsonArr.optString("totalAmount"));
            // Parsed only when non-empty, using the pattern yyyy-MM-dd HH:mm:ss. A parse failure
            // is printed and leaves the time unset, while the other fields keep their values.
            if (!TextUtils.isEmpty(jsonArr.optString("transTime"))) {
                try {
                    transferInfo.setTransTime(CommonUtils.parseDate(jsonArr.optString("transTime"),"yyyy-MM-dd HH:mm:ss"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every reply that carries data is marked with transaction type 2, whatever the JSON
            // holds.
            transferInfo.setTransType(2);
        }
        return transferInfo;
    }

    @Override
    public ApiResult buildResult(String resultCode, String resultDesc, JSONObject jsonArr) {
        return parseTransferInfo(resultCode,resultDesc,jsonArr);
    }
}
