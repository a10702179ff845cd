/*
 * Click handler that only cancels the PayMentActivity's alertDialog, leaving the activity running
 * and reporting no result.
 */
package com.valnovio.zposplugin;

import android.view.View;

class PayMentDismissClickListener
        implements android.view.View.OnClickListener {

    final PayMentActivity activity;

    PayMentDismissClickListener(PayMentActivity paymentactivity) {
        activity = paymentactivity;
    }

    public void onClick(View view) {
        activity.alertDialog.cancel();
    }
}
