package com.valnovio.zposplugin;

import android.view.View;

class SwipingCardCancelClickListener
        implements android.view.View.OnClickListener {

    final SwipingCardActivity activity;

    SwipingCardCancelClickListener(SwipingCardActivity swipingcardactivity) {
        activity = swipingcardactivity;
    }

    /**
     * Cancelling device adding runs the same access$500 step as the retry button.
     */
    public void onClick(View view) {
        activity.addDeviceDialog.cancel();
        SwipingCardActivity.access$500(activity);
    }
}
