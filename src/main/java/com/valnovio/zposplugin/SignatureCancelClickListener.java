/*
 * Click handler that only cancels the SignatureActivity's noticeAlert, leaving the signature
 * screen open.
 */
package com.valnovio.zposplugin;

import android.view.View;

class SignatureCancelClickListener
        implements android.view.View.OnClickListener {

    final SignatureActivity activity;

    SignatureCancelClickListener(SignatureActivity signatureactivity) {
        activity = signatureactivity;
    }

    public void onClick(View view) {
        activity.noticeAlert.cancel();
    }
}
