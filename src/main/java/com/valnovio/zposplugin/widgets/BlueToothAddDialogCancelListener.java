/*
 * Closes the Bluetooth add dialog from its cancel button, first telling the dialog's listener,
 * when one is set, that selection was cancelled.
 */
package com.valnovio.zposplugin.widgets;

import android.view.View;

class BlueToothAddDialogCancelListener implements View.OnClickListener {
    final BlueToothAddDialog dialog;

    BlueToothAddDialogCancelListener(BlueToothAddDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onCancel();
        }
        dialog.dismiss();
    }
}
