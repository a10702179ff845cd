/*
 * Click handler that calls cancel() on the pay alert dialog, so a cancel listener registered on it
 * runs as the dialog closes.
 */
package com.valnovio.zposplugin.widgets;

import android.view.View;

/**
 * 功    能：关闭显示框
 */
final class PayAlertDialogCloseListener implements View.OnClickListener {
    final PayAlertDialog dialog;

    PayAlertDialogCloseListener(PayAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.cancel();
    }
}
