/*
 * Decline button of the abandon dialog: it dismisses the dialog and reopens the tap gate, so the
 * activity stays open and waits for another card.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class ScanCancelListener implements DialogInterface.OnClickListener {
	
	final SwiperCardActivity activity;
	
	ScanCancelListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
		
		activity.isCardRead = true;

	}

}
