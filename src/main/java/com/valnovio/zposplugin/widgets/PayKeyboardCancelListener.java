/*
 * Cancel button handler for the pay keyboard. It reports onCancel to the callback if one was set,
 * then dismisses; the dialog's dismiss() also clears any entered digits.
 */
package com.valnovio.zposplugin.widgets;

import android.view.View;

/**
 * 功    能：取消
 */
class PayKeyboardCancelListener implements View.OnClickListener {
    final PayKeyboardDialog dialog;

    PayKeyboardCancelListener(PayKeyboardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.callback != null) {
            this.dialog.callback.onCancel();
        }
        this.dialog.dismiss();
    }
}
