/*
 * Dialog button handler that closes the dialog, then sends the user to the NFC settings through
 * the activity.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardRestartListener implements DialogInterface.OnClickListener {

	final SwiperCardActivity activity;
	
	SwiperCardRestartListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
		activity.openNfcSettings();
	}
}
