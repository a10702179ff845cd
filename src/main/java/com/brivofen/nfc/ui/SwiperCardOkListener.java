/*
 * Dialog button handler that only closes the dialog, leaving SwiperCardActivity and its read state
 * untouched.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardOkListener implements DialogInterface.OnClickListener {

	final SwiperCardActivity activity;
	
	SwiperCardOkListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
	}
}
