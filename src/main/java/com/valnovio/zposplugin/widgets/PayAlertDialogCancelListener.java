/*
 * Cancels the pay alert dialog when its view is clicked. Using cancel() rather than dismiss() also
 * runs any cancel listener set on the dialog.
 */
package com.valnovio.zposplugin.widgets;

import android.view.View;

class PayAlertDialogCancelListener implements View.OnClickListener {
    final PayAlertDialog dialog;

    PayAlertDialogCancelListener(PayAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.cancel();
    }
}
