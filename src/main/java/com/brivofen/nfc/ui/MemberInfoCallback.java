/*
 * Handles the member-info reply for PayStartActivity. On code "00" it adds memberId, orderId and
 * merchantName to requestParams and opens SwiperCardActivity for request 500, with those
 * parameters serialized. Any other code or a request error becomes an error message on the
 * activity.
 */
package com.brivofen.nfc.ui;

import android.content.Intent;
import android.os.Bundle;

import com.valnovio.common.util.ApiResult;
import com.valnovio.common.volley.RequestCallback;
import com.valnovio.common.volley.RequestException;
import com.brivofen.nfc.model.MemberResponse;

import org.json.JSONException;

class MemberInfoCallback implements RequestCallback {

	final PayStartActivity activity;

	MemberInfoCallback(PayStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int requestId, ApiResult result, String... messages) {
		final MemberResponse response = (MemberResponse) result;

		if ("00".equals(response.getCode())) {
			try {
				activity.requestParams.put("memberId", response.memberId);
				activity.requestParams.put("orderId", response.orderId);
				activity.requestParams.put("merchantName", response.merchantName);

				final Intent intent = new Intent(activity, SwiperCardActivity.class);
				// Builds on the incoming extras, so keys such as ispay carry over next to the two
				// set here.
				Bundle bundle = activity.getIntent().getExtras();	
				bundle.putBoolean("isGetCardNo",false);
				bundle.putString("PAYPARAM_KEY", activity.requestParams.toString());
				intent.putExtras(bundle);
				activity.startActivityForResult(intent,500);
			} catch (JSONException e) {
				e.printStackTrace();
				activity.showErrorMessage("数据格式异常");
			}
		} else {
			// Shown as the message followed by the bracketed code: msg "Declined" with code "05"
			// gives "Declined【05】".
			activity.showErrorMessage(response.getMsg() + "【" + response.getCode() + "】");
		}

	}

	@Override
	public void onError(int requestId, RequestException error, String... messages) {
		// A null error is reported as no network, and a server result is shown with its code.
		// Anything else is a generic server error.
		if (error == null) {
			activity.showErrorMessage("网络连接不可用");
		} else if (error.getResult() != null) {
			activity.showErrorMessage(error.getResult().getMsg() + "【" + error.getResult().getCode() + "】");
		} else {
			activity.showErrorMessage("服务器错误");
		}
	}

}
