/*
 * Runnable that calls checkNfcAndStart on the activity it holds, on whichever thread runs it.
 */
package com.brivofen.nfc.ui;

/**
 * Checks NFC and starts the payment or the verification once PayStartActivity shows.
 */
class StartRunnable implements Runnable {
	final PayStartActivity activity;

	StartRunnable(PayStartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.checkNfcAndStart();
	}
}
