/*
 * Retry button handler: it closes retryAlert, resets the reader if one exists, then after one
 * second reattaches the activity's listener through RetryCardReadRunnable.
 */
package com.valnovio.zposplugin;

import android.view.View;

import com.valnovio.common.util.Logger;

class RestartCardReaderClickListener
        implements android.view.View.OnClickListener {

    final PayMentInfoActivity activity;

    RestartCardReaderClickListener(PayMentInfoActivity paymentinfoactivity) {
        activity = paymentinfoactivity;
    }

    public void onClick(View view) {
        activity.retryAlert.cancel();
        if (null != activity.reader) {
            Logger.info("SwipingCardActivity:restQpos");
            activity.reader.resetDevice(null);
        }
        // The delayed step is posted on callbackHandler whether or not reader was null.
        activity.callbackHandler.postDelayed(new RetryCardReadRunnable(this), 1000L);
    }
}
