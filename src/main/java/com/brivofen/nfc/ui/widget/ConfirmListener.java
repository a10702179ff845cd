/*
 * Click handler for confirm, also used by PortraitConfirmListener.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;

/**
 * Confirm (landscape layout): hands the PIN block, enciphered under the pending key, to the
 * screen.
 */
class ConfirmListener implements View.OnClickListener {
	final PayPassDialog dialog;

	ConfirmListener(PayPassDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Without a callback the click does nothing, and the dialog stays open.
		if (dialog.payCallback != null) {
			dialog.payCallback.onCardRead(dialog.encryptPassword(dialog.pendingPassword));
		}
	}
}
