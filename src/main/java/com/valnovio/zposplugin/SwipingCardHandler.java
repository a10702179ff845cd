/*
 * Weakly bound handler that reacts to two reader setup outcomes of SwipingCardActivity and ignores
 * every message once the activity is gone or exiting.
 */
package com.valnovio.zposplugin;

import android.os.Message;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.CommonUtils;
import com.valnovio.common.util.WeakHandler;
import com.valnovio.zposplugin.model.R.ResourceUtils;

class SwipingCardHandler
        extends WeakHandler {

    public SwipingCardHandler(SwipingCardActivity activity) {
        super(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (getReference() == null)
        {
            return;
        }
        final SwipingCardActivity activity = (SwipingCardActivity) getReference();
        if (activity.exiting)
        {
            return;
        }

        // Code 6 finishes the screen, then shows the error. Code 5 enables swiping only when
        // audioInserted is true, then calls onDeviceVerified.
        switch (msg.what)
        {
            // The screen is finished before the message appears; the message uses the activity as
            // context and reads its text by resource name.
            case 6:
                ActivityLauncher.finishActivity(activity);
                CommonUtils.showMessage(activity, ResourceUtils.getStringByName("updatekeyfail_device"));
                break;
            // If a listener is present, it is told about initialization with audioInserted before
            // onDeviceVerified runs; every other code falls out of the switch unhandled.
            case 5:
                if (null != activity.listener)
                {
                    activity.listener.onInitialized(activity.audioInserted);
                }
                activity.onDeviceVerified();
                break;
        }
    }
}
