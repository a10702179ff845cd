/*
 * Click handler that only cancels the PayMentInfoActivity's cancelDialog; the activity keeps
 * running and no result is reported.
 */
package com.valnovio.zposplugin;

import android.view.View;

class PayMentInfoDismissClickListener
        implements android.view.View.OnClickListener {
    final PayMentInfoActivity activity;

    PayMentInfoDismissClickListener(PayMentInfoActivity paymentinfoactivity) {
        activity = paymentinfoactivity;
    }

    public void onClick(View view) {
        activity.cancelDialog.cancel();
    }
}
