/*
 * Handles the transaction reply for SwiperCardActivity, hiding the loading indicator first in both
 * callbacks. Code "00" finishes with RESULT_OK and JSON data holding outOrderId, balance, cardNo
 * and transTime. A failure code or a server-reported error closes the password dialog, shows a
 * retry dialog and sets isCardRead false. No network or any other error shows only a toast.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.os.Bundle;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.volley.RequestCallback;
import com.valnovio.common.volley.RequestException;
import com.brivofen.nfc.model.TransactionResponse;

import org.json.JSONException;
import org.json.JSONObject;

class TransactionCallback implements RequestCallback {

	final SwiperCardActivity activity;

	TransactionCallback(SwiperCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int requestId, ApiResult result, String... messages) {
		activity.hideLoading();
		final TransactionResponse transactionResponse = (TransactionResponse) result;
		if ("00".equals(transactionResponse.getCode())) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("isPay", activity.getIntent().getExtras().getBoolean("ispay"));
			// 0x19 is 25, the same success code CardReadTask returns in card-number-only mode.
			bundle.putInt("code", 0x19);
			bundle.putString("result", "success");
			JSONObject jsonObj = new JSONObject();
			try {
				// A missing outOrderId is sent as "", and the later fields still follow.
				jsonObj.put("outOrderId", activity.payParams.optString("outOrderId"));
				jsonObj.put("balance", transactionResponse.balance);
				jsonObj.put("cardNo", transactionResponse.cardNo);
				jsonObj.put("transTime", transactionResponse.transTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bundle.putString("data", jsonObj.toString());

			ActivityLauncher.setResultAndFinish(activity, Activity.RESULT_OK, bundle);
			if (activity.payPassDialog != null)
				activity.payPassDialog.cancel();
		} else {
			// Uses dismiss() here rather than the cancel() used on success, and this code sets
			// isCardRead false itself afterwards.
			if (activity.payPassDialog != null)
				activity.payPassDialog.dismiss();
			activity.showRetryDialog(transactionResponse.getMsg() + "【" + transactionResponse.getCode() + "】");
			activity.isCardRead = false;
		}
	}

	@Override
	public void onError(int requestId, RequestException error, String... messages) {
		activity.hideLoading();
		if (error == null) {
			// A missing error object is read as no network. Only a toast appears, and the password
			// dialog stays open.
			activity.showToast("网络连接不可用");
		} else if (error.getResult() != null) {
			// A refusal by the gateway offers a retry, as a failure code does above.
			if (activity.payPassDialog != null)
				activity.payPassDialog.dismiss();
			activity.showRetryDialog(error.getResult().getMsg() + "【" + error.getResult().getCode() + "】");
			activity.isCardRead = false;
		} else {
			activity.showToast("服务器错误");
		}
	}

}
