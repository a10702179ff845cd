/*
 * Weakly bound handler for PayMentInfoActivity that reacts only to message code 1, by showing the
 * cancel dialog, and drops messages once the activity is gone.
 */
package com.valnovio.zposplugin;

import android.os.Message;

import com.valnovio.common.util.WeakHandler;

class PayMentInfoRefreshHandler
        extends WeakHandler {

    public PayMentInfoRefreshHandler(PayMentInfoActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (getReference() == null)
        {
            return;
        }

        if (msg.what == 1) {
            ((PayMentInfoActivity) getReference()).showCancelDialog();
        }
    }
}
