package com.valnovio.zposplugin;

import android.view.View;

class SwipingCardCancelClickListener
        implements android.view.View.OnClickListener {

    final SwipingCardActivity activity;

    SwipingCardCancelClickListener(SwipingCardActivity swipingcardactivity) {
        activity = swipingcardactivity;
    }

    /**
     * Cancelling device adding runs the same startDiscovery step as the retry button.
     */
    public void onClick(View view) {
        activity.addDeviceDialog.cancel();
        activity.startDiscovery();
    }
}
