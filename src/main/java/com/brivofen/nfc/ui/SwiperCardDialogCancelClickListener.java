/*
 * Dialog button handler that closes the dialog and ends SwiperCardActivity with the cancel result,
 * code 24 and "cancel".
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardDialogCancelClickListener implements DialogInterface.OnClickListener {
	
	final SwiperCardActivity activity;
	
	SwiperCardDialogCancelClickListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
		activity.finishWithResult(24,"cancel");
	}
}
