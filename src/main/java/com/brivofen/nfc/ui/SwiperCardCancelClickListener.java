/*
 * Dialog button handler that closes the dialog and finishes SwiperCardActivity with code 24 and
 * "cancel".
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardCancelClickListener implements DialogInterface.OnClickListener {

	final SwiperCardActivity activity;
	
	SwiperCardCancelClickListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
		activity.finishWithResult(24,"cancel");
	}
}
