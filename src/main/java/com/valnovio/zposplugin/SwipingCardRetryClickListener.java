package com.valnovio.zposplugin;

import android.view.View;

class SwipingCardRetryClickListener
        implements android.view.View.OnClickListener {

    final SwipingCardActivity activity;

    SwipingCardRetryClickListener(SwipingCardActivity swipingcardactivity) {
        activity = swipingcardactivity;
    }

    /**
     * Closes the selection dialog, then calls startDiscovery, the same step the add-device cancel
     * button takes.
     */
    public void onClick(View view) {
        activity.selectDialog.cancel();
        activity.startDiscovery();
    }
}
