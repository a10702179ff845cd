/*
 * Button handler on SwiperCardActivity. In card-number-only mode it finishes at once with code 24
 * and "cancel"; otherwise it asks the activity to confirm abandoning.
 */
package com.brivofen.nfc.ui;

import android.view.View;

class SwiperCardButtonClickListener implements View.OnClickListener {

	final SwiperCardActivity activity;
	
	SwiperCardButtonClickListener(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {		
		if (activity.isGetCardNo) {
			activity.finishWithResult(24,"cancel");
			return;
		}		
		activity.confirmAbandon();
	}
}
