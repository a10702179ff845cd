/*
 * Button handler for an error dialog. It closes the dialog, then finishes PayStartActivity with
 * the code and message captured when the listener was built.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class ErrorConfirmClickListener implements DialogInterface.OnClickListener {

	final PayStartActivity activity;
	final int code;
	final String message;

	ErrorConfirmClickListener(PayStartActivity activity, int code, String message) {
		this.activity = activity;
		this.code = code;
		this.message = message;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.dismissDialog();
		activity.finishWithResult(code, message);
	}

}
