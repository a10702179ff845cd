/*
 * Dialog button handler that closes the dialog and finishes SwiperCardActivity with the error
 * result, code 26 and "error".
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardErrorClickListener implements DialogInterface.OnClickListener {
	
	final SwiperCardActivity activity;
	
	SwiperCardErrorClickListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
		activity.finishWithResult(26,"error");
	}
}
