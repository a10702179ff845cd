/*
 * Cancel handler for the password dialog that CardReadTask opens. It marks SwiperCardActivity
 * ready for another card and restores the card-placement prompt.
 */
package com.brivofen.nfc.ui;

import android.content.DialogInterface;

class CardReadCancelListener implements DialogInterface.OnCancelListener {
	
	final CardReadTask task;
	
	CardReadCancelListener(CardReadTask task) {
		this.task = task;
	}
	
	public void onCancel(DialogInterface dialog) {
		//set ready status to true
		task.activity.isCardRead = true;
		task.activity.txtContent.setText("请将银行卡置于手机NFC感应区");
	}
}
