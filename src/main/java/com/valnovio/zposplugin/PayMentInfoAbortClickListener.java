/*
 * Abort handler for PayMentInfoActivity: it resets the card reader, cancels cancelDialog, reports
 * code 24 with a fixed message to BrivoFen, then finishes the activity.
 */
package com.valnovio.zposplugin;

import android.view.View;

import com.valnovio.zposplugin.model.BrivoFen;

class PayMentInfoAbortClickListener
        implements android.view.View.OnClickListener {

    final PayMentInfoActivity activity;

    PayMentInfoAbortClickListener(PayMentInfoActivity paymentinfoactivity) {
        activity = paymentinfoactivity;
    }

    public void onClick(View view) {
        activity.resetCardReader(true);
        activity.cancelDialog.cancel();
        BrivoFen.getInstance().OnResult(activity.paymentMethod, 24, "\u64CD\u4F5C\u53D6\u6D88", null);
        activity.finish();
    }
}
