/*
 * Click handler for the digit keys.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;

import com.brivofen.nfc.utils.Ur;

/**
 * A digit key: the secure keypad takes the digit and the next box fills, up to six.
 */
class DigitListener implements View.OnClickListener {
	final PayPassDialog dialog;

	DigitListener(PayPassDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Six filled boxes is the limit, and further presses are ignored. Each key must carry its
		// digit as a String tag, or the cast fails.
		if (dialog.getFilledCount() < 6) {
			Ur.u3B95960E25161990((String) v.getTag());
			dialog.addDigit();
		}
	}
}
