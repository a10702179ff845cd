/*
 * Handles the payment-init reply for PayStartActivity. On code "00" it stores the token in
 * AppConfig, along with a 32-character key decrypted from the response. It then sends the
 * create-order request when paying, or opens SwiperCardActivity for request 500 when not. Other
 * codes and request errors become error messages.
 */
package com.brivofen.nfc.ui;

import android.content.Intent;
import android.os.Bundle;

import com.valnovio.common.util.crypto.CryptoUtils;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.volley.RequestCallback;
import com.valnovio.common.volley.RequestException;
import com.brivofen.nfc.config.AppConfig;
import com.brivofen.nfc.model.PayInitResponse;

class PayStartParamCallback implements RequestCallback {

	final PayStartActivity activity;

	PayStartParamCallback(PayStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int requestId, ApiResult result, String... messages) {
		final PayInitResponse response = (PayInitResponse) result;
		if (response.getCode().equals("00")) {

			AppConfig.token = response.token;

			if (activity.getIntent().getExtras().getBoolean("ispay")) {// 支付状态
				try {
					// The first 32 characters of the decrypted key become both payKey and dataKey,
					// and CardReadTask later hands payKey to the password dialog. A shorter
					// decrypted value throws and lands in the catch.
					AppConfig.payKey = AppConfig.dataKey = CryptoUtils.decrypt(AppConfig.key, response.encryptedKey).substring(0, 32);
					activity.sendCreateOrderRequest();
				} catch (Exception e) {
					e.printStackTrace();
					activity.showErrorMessage("数据格式异常");
				}
			} else {
				try {
					AppConfig.payKey = AppConfig.dataKey = CryptoUtils.decrypt(AppConfig.key, response.encryptedKey).substring(0, 32);
					final Intent intent = new Intent(activity, SwiperCardActivity.class);
					// A fresh bundle, unlike MemberInfoCallback's, so none of this activity's
					// incoming extras are forwarded.
					final Bundle bundle = new Bundle();
					bundle.putBoolean("ispay", false);
					bundle.putBoolean("isGetCardNo",false);
					bundle.putString("token", AppConfig.token);
					bundle.putString("PAYPARAM_KEY", activity.requestParams.toString());
					intent.putExtras(bundle);
					activity.startActivityForResult(intent,500);
				} catch (Exception e) {
					e.printStackTrace();
					// This branch reports failure through showAlertDialog with code 26, not
					// through showErrorMessage.
					activity.showAlertDialog(26, "数据格式异常");
				}
			}
		} else {
			activity.showErrorMessage(response.getMsg() + "【" + response.getCode() + "】");
		}

	}

	@Override
	public void onError(int requestId, RequestException error, String... messages) {
		if (error == null) {
			activity.showErrorMessage("网络连接不可用");
		} else if (error.getResult() != null) {
			activity.showErrorMessage(error.getResult().getMsg() + "【" + error.getResult().getCode() + "】");
		} else {
			activity.showErrorMessage("服务器错误");
		}
	}

}
