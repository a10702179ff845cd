/*
 * Handler bound weakly to a PayMentActivity that reacts only to message code 1, by showing the
 * cancel dialog.
 */
package com.valnovio.zposplugin;

import android.os.Message;

import com.valnovio.common.util.WeakHandler;

class PayMentHandler
        extends WeakHandler {

    public PayMentHandler(PayMentActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // The weak reference may already be cleared, so messages that arrive after that are
        // dropped.
        if (getReference() == null)
        {
            return;
        }
        final PayMentActivity activity = (PayMentActivity) getReference();
        switch (msg.what) {
            case 1:
                activity.showCancelDialog();
                break;
        }
    }
}
