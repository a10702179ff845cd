/*
 * Closes the reader alert and starts a new Bluetooth scan; showDeviceSelection wires it to the
 * rescan button of the no-reader alert.
 */
package com.valnovio.zposplugin;

import android.view.View;
import android.view.View.OnClickListener;

class RescanClickListener implements
        OnClickListener
{
    RescanClickListener(SwipingCardActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        this.activity.readerAlert.cancel();
        this.activity.startDiscovery();
    }

    final SwipingCardActivity activity;
}
