/*
 * Digit key handler for the pay keyboard. While fewer than six digits are entered, it appends the
 * key's label to inputBuffer and fills the next box via addDigit; in secure mode it first passes
 * the key's String tag to Ur. Further presses are ignored.
 */
package com.valnovio.zposplugin.widgets;

import android.view.View;
import android.widget.TextView;

import com.brivofen.nfc.utils.Ur;

/**
 * 功    能：按键
 */
class PayKeyboardDigitListener implements View.OnClickListener {
    final PayKeyboardDialog dialog;

    PayKeyboardDigitListener(PayKeyboardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.getInputCount() < 6) {
            if (this.dialog.secureMode) {
                Ur.u3B95960E25161990((String) v.getTag());
            }
            this.dialog.inputBuffer.append(((TextView) v).getText().toString());
            this.dialog.addDigit();
        }
    }
}
