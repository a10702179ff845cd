/*
 * Exit handler for the reader alert: it cancels readerAlert and finishes the SwipingCardActivity
 * through ActivityLauncher, without reporting any result.
 */
package com.valnovio.zposplugin;

import android.view.View;

import com.valnovio.common.util.ActivityLauncher;

class SwipingCardExitClickListener
        implements android.view.View.OnClickListener {

    final SwipingCardActivity activity;

    SwipingCardExitClickListener(SwipingCardActivity swipingcardactivity) {
        activity = swipingcardactivity;
    }

    public void onClick(View view) {
        activity.readerAlert.cancel();
        ActivityLauncher.finishActivity(activity);
    }
}
