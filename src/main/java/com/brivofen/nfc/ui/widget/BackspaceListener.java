/*
 * Click handler for the backspace key.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;

import com.brivofen.nfc.utils.Ur;

/**
 * Backspace: the secure keypad drops the last digit and the last filled box empties.
 */
class BackspaceListener implements View.OnClickListener {
	final PayPassDialog dialog;

	BackspaceListener(PayPassDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Acts only when a box is filled, so the keypad and the boxes never go below zero and stay
		// in step.
		if (dialog.getFilledCount() > 0) {
			Ur.d88103A7739449C8E();
			dialog.removeDigit();
		}
	}
}
