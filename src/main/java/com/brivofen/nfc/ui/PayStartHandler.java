/*
 * Message handler for PayStartActivity built on WeakHandler. handleMessage returns at once when
 * getReference yields null.
 */
package com.brivofen.nfc.ui;

import android.os.Message;

import com.valnovio.common.util.WeakHandler;

class PayStartHandler extends WeakHandler {


	public PayStartHandler(PayStartActivity object) {
		super(object);
	}

	@Override
	public void handleMessage(Message msg) {
		if (getReference() == null) {
			return;
		}
		final PayStartActivity activity = (PayStartActivity) getReference();
	}

}
