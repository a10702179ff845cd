/*
 * Click handler bound directly to a PayMentActivity: it cancels alertDialog, sends BrivoFen code
 * 24 with a fixed message and no data, then finishes the activity.
 */
package com.valnovio.zposplugin;

import android.view.View;

import com.valnovio.zposplugin.model.BrivoFen;

class PayMentCancelClickListener
        implements android.view.View.OnClickListener {

    final PayMentActivity activity;

    PayMentCancelClickListener(PayMentActivity paymentactivity) {
        activity = paymentactivity;
    }

    public void onClick(View view) {
        activity.alertDialog.cancel();
        BrivoFen.getInstance().OnResult(activity.paymentMethod, 24, "\u64CD\u4F5C\u53D6\u6D88", null);
        activity.finish();
    }
}
