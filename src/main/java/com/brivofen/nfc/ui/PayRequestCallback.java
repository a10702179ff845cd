/*
 * Handles the payment request reply for SwiperCardActivity, hiding the loading indicator first in
 * both callbacks. A "00" code while paying opens PayResultActivity. A failure code shows a retry
 * dialog. Either way the password dialog is cancelled.
 */
package com.brivofen.nfc.ui;

import android.os.Bundle;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.ApiResult;
import com.valnovio.common.volley.RequestCallback;
import com.valnovio.common.volley.RequestException;
import com.brivofen.nfc.model.PayResultResponse;

/**
 * Callback for the payment request.
 */
class PayRequestCallback implements RequestCallback {

	final SwiperCardActivity activity;

	PayRequestCallback(SwiperCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(int requestId, RequestException error, String... message) {
		// A refusal by the gateway offers a retry, as a failure code does below; other errors only
		// show a toast, the password dialog stays open and no result is returned.
		activity.hideLoading();

		if (error == null) {
			activity.showToast("网络连接不可用");
		} else if (error.getResult() != null) {
			activity.showRetryDialog(error.getResult().getMsg() + "【" + error.getResult().getCode() + "】");
			if (activity.payPassDialog != null)
				activity.payPassDialog.cancel();
		} else {
			activity.showToast("服务器错误");
		}
	}

	@Override
	public void onSuccess(int requestId, ApiResult result, String... messages) {
		activity.hideLoading();
		final PayResultResponse response = (PayResultResponse) result;

		// On success when not paying, no result screen opens and only the password dialog is
		// cancelled.
		if ("00".equals(response.getCode())) {
			final Bundle bundle = new Bundle();

			bundle.putBoolean("isPay", activity.getIntent().getExtras().getBoolean("ispay"));
			if (activity.getIntent().getExtras().getBoolean("ispay")) {
				bundle.putString("PAYPARAM_KEY", activity.payParams.toString());
				bundle.putSerializable("PAYRESULT_KEY", response);
				// Request code 657 identifies this launch when PayResultActivity returns.
				ActivityLauncher.startActivityForResult(activity,PayResultActivity.class,bundle,657);
			}

			// cancel() is used here rather than dismiss(), so a cancel listener on the dialog can
			// run, such as the CardReadCancelListener that CardReadTask attaches.
			if (activity.payPassDialog != null)
				activity.payPassDialog.cancel();

		} else {
			activity.showRetryDialog(response.getMsg() + "【" + response.getCode() + "】");
			if (activity.payPassDialog != null)
				activity.payPassDialog.cancel();
		}
	}
}
