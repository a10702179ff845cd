/*
 * Dialog cancel handler that closes the dialog but keeps SwiperCardActivity open, setting
 * isCardRead true so reading can resume.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardCancelListener implements DialogInterface.OnCancelListener {

	final SwiperCardActivity activity;
	
	SwiperCardCancelListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		activity.dismissDialog();
		activity.isCardRead=true;
	}
}
