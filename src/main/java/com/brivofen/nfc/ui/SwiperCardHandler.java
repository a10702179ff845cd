/*
 * Tracks SwiperCardActivity's state from messages 100 and 101, which CardReadTask sends after a
 * failed and a successful read. A message for the state already held is ignored, and other codes
 * do nothing.
 */
package com.brivofen.nfc.ui;

import android.os.Message;

import com.valnovio.common.util.WeakHandler;

class SwiperCardHandler extends WeakHandler {


	public SwiperCardHandler(SwiperCardActivity object) {
		super(object);
	}

	@Override
	public void handleMessage(Message msg) {
		if (getReference() == null) {
			return;
		}
		final SwiperCardActivity activity = (SwiperCardActivity) getReference();

		switch (msg.what) {
		case 100:
			if (activity.state != 100) {
				activity.state = msg.what;
			}
			break;
		case 101:
			if (activity.state != 101) {
				activity.state = msg.what;
				// Reaching 101 removes any pending activity.runnable from activity.handler.
				activity.handler.removeCallbacks(activity.runnable);
			}
			break;
		default:
			break;
		}
	}

}
