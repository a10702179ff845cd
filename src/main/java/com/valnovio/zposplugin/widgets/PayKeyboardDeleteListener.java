/*
 * Backspace handler for the pay keyboard. It does nothing on empty input; otherwise, in secure
 * mode, it makes the Ur call first and then drops the last entered digit through removeDigit.
 */
package com.valnovio.zposplugin.widgets;

import android.view.View;

import com.brivofen.nfc.utils.Ur;

/**
 * 功    能：回删
 */
class PayKeyboardDeleteListener implements View.OnClickListener {
    final PayKeyboardDialog dialog;

    PayKeyboardDeleteListener(PayKeyboardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.getInputCount() == 0) {
            return;
        }
        if (this.dialog.secureMode) {
            Ur.d88103A7739449C8E();//删除
        }
        this.dialog.removeDigit();
    }
}
