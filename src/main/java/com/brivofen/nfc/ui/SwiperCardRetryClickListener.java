/*
 * Retry button handler. It closes the dialog, marks the screen ready for another card, restores
 * the placement prompt and cancels any open password dialog.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardRetryClickListener implements DialogInterface.OnClickListener {
	
	final SwiperCardActivity activity;
	
	SwiperCardRetryClickListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
		
		activity.isCardRead=true;
		activity.txtContent.setText("请将银行卡置于手机NFC感应区");
		if (activity.payPassDialog != null)
			activity.payPassDialog.cancel();
	}
}
