/*
 * Dialog cancel handler that closes the dialog and finishes SwiperCardActivity with code 24 and
 * "cancel", as the button handlers do.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardCancelDismissListener implements DialogInterface.OnCancelListener {

	final SwiperCardActivity activity;
	
	SwiperCardCancelDismissListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		activity.dismissDialog();
		activity.finishWithResult(24,"cancel");
	}
}
