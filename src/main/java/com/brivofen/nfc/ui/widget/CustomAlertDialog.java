/*
 * AlertDialog with its message, buttons and cancelability fixed at construction.
 */
package com.brivofen.nfc.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a positive and, when its text is given, a negative button.
 */
public class CustomAlertDialog extends AlertDialog {
	public CustomAlertDialog(Context context, String message, String positiveText, String negativeText,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener,
			boolean cancelable) {
		super(context);
		setMessage(message);
		setButton(BUTTON_POSITIVE, positiveText, positiveListener);
		// When negativeText is null, only the positive button is set and negativeListener is
		// ignored.
		if (negativeText != null)
			setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
		// When cancelable is false, back and touches outside the dialog do not dismiss it.
		setCancelable(cancelable);
	}
}
