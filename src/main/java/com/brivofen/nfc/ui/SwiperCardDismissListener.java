/*
 * Cancel handler that re-arms card reading and restores the placement prompt. It matches
 * CardReadCancelListener but holds the activity directly.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class SwiperCardDismissListener implements DialogInterface.OnCancelListener {

	final SwiperCardActivity activity;
	
	SwiperCardDismissListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		//set ready status to true
		activity.isCardRead = true;
		activity.txtContent.setText("请将银行卡置于手机NFC感应区");
	}
}
