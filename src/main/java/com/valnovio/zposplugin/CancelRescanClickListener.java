/*
 * Cancels the reader alert and leaves the screen through ActivityLauncher.returnToLauncher;
 * showDeviceSelection wires it to the negative button of the no-paired-reader alert.
 */
package com.valnovio.zposplugin;

import android.view.View;
import android.view.View.OnClickListener;

import com.valnovio.common.util.ActivityLauncher;

class CancelRescanClickListener implements
        OnClickListener
{
    CancelRescanClickListener(SwipingCardActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        this.activity.readerAlert.cancel();
        ActivityLauncher.returnToLauncher(this.activity);
    }

    final SwipingCardActivity activity;
}
