/*
 * Keeps SignatureActivity in step with the signature pad: signing enables the clear button and
 * sets signed, while clearing disables the button and resets signed.
 */
package com.valnovio.zposplugin;

class SignatureStateListener
        implements com.valnovio.zposplugin.widgets.Signature.SignatureListener {

    final SignatureActivity activity;

    SignatureStateListener(SignatureActivity signatureactivity) {
        activity = signatureactivity;
    }

    @Override
    public void onSigned() {
        activity.clearButton.setEnabled(true);
        activity.signed = true;
    }

    @Override
    public void onCleared() {
        activity.clearButton.setEnabled(false);
        activity.signed = false;
    }
}
