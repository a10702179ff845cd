/*
 * Dialog cancel handler that closes the dialog and finishes SwiperCardActivity with code 26 and
 * "error".
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardErrorCancelListener implements DialogInterface.OnCancelListener {

	final SwiperCardActivity activity;
	
	SwiperCardErrorCancelListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		activity.dismissDialog();
		activity.finishWithResult(26,"error");
	}
}
