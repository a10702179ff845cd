/*
 * Cancel handler for an error dialog in PayStartActivity. It closes the dialog and finishes the
 * activity with the code and message fixed at construction, the same as the button path in
 * ErrorConfirmClickListener.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class ErrorConfirmCancelListener implements DialogInterface.OnCancelListener {

	final PayStartActivity activity;
	final int code;
	final String message;

	ErrorConfirmCancelListener(PayStartActivity activity, int code, String message) {
		this.activity = activity;
		this.code = code;
		this.message = message;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		activity.dismissDialog();
		activity.finishWithResult(code, message);
	}

}
