/*
 * Click handler that cancels the PIN dialog, used as is and by PortraitCancelListener.
 */
package com.brivofen.nfc.ui.widget;

import android.view.View;

/**
 * Cancel (landscape layout): cancels the dialog.
 */
class CancelListener implements View.OnClickListener {
	final PayPassDialog dialog;

	CancelListener(PayPassDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}
}
