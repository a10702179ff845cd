/*
 * Confirm button of the abandon dialog: it dismisses the dialog, reopens the tap gate and finishes
 * the activity with code 24 and message cancel.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class CancelPaymentListener implements DialogInterface.OnClickListener {
	
	final SwiperCardActivity activity;
	
	CancelPaymentListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();

		activity.isCardRead = true;
		
		activity.finishWithResult(24, "cancel");

	}

}
