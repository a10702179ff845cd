/*
 * Confirm button handler for the pay keyboard. It shows a toast and stops unless exactly six
 * digits are entered, then hands the callback a result without dismissing the dialog.
 */
package com.valnovio.zposplugin.widgets;

import android.view.View;
import android.widget.Toast;

/**
 * 功    能：确定
 */
class PayKeyboardConfirmListener implements View.OnClickListener {
    final PayKeyboardDialog dialog;

    PayKeyboardConfirmListener(PayKeyboardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.inputCount == 0) {
            Toast.makeText(this.dialog.activity, "请输入银行卡密码", Toast.LENGTH_SHORT).show();
            return;
        } else if (this.dialog.inputCount != 6) {
            Toast.makeText(this.dialog.activity, "请输入6位银行卡密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.dialog.callback != null) {
            // Secure mode passes encrypt(cardNumber), which is null if no card number was set or
            // it is empty. Otherwise the plain digits from getInput() are passed on.
            if (this.dialog.secureMode) {
                this.dialog.callback.onConfirm(this.dialog.encrypt(this.dialog.cardNumber));
            } else {
                this.dialog.callback.onConfirm(this.dialog.getInput());
            }
        }
    }
}
