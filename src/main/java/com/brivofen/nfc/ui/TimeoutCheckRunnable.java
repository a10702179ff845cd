/*
 * Runnable bound to SwiperCardActivity that tests whether its state is 0x64, the 100 that
 * SwiperCardHandler stores.
 */
package com.brivofen.nfc.ui;

class TimeoutCheckRunnable implements Runnable {
	
	final SwiperCardActivity activity;
	
	TimeoutCheckRunnable(SwiperCardActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.state == 0x64) {
		}

	}

}
