/*
 * Exit handler for the retry alert: it cancels retryAlert, reports code 24 with a fixed message
 * and null data to BrivoFen, then finishes the activity through ActivityLauncher rather than by
 * calling finish.
 */
package com.valnovio.zposplugin;

import android.view.View;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.zposplugin.model.BrivoFen;

class PayMentInfoExitClickListener
        implements android.view.View.OnClickListener {
    final PayMentInfoActivity activity;

    PayMentInfoExitClickListener(PayMentInfoActivity paymentinfoactivity) {
        activity = paymentinfoactivity;
    }

    public void onClick(View view) {
        activity.retryAlert.cancel();
        BrivoFen.getInstance().OnResult(activity.paymentMethod, 24, "\u64CD\u4F5C\u53D6\u6D88", null);
        ActivityLauncher.finishActivity(activity);
    }
}
