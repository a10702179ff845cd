/*
 * Routes messages posted to SwipingCardActivity.mainHandler: what 1 calls onScanFinished, and what
 * 2, posted by attachListener, calls checkBluetooth. Other codes are ignored, as is everything
 * once getReference returns null.
 */
package com.valnovio.zposplugin;

import android.os.Message;

import com.valnovio.common.util.WeakHandler;

class ConnectHandler extends WeakHandler
{
    public ConnectHandler(SwipingCardActivity ref)
    {
        super(ref);
    }

    @Override
    public void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (getReference() == null)
            return;
        switch (message.what)
        {
        default:
            break;
        case 1:
            ((SwipingCardActivity)this.getReference()).onScanFinished();
            break;
        case 2:
            ((SwipingCardActivity)this.getReference()).checkBluetooth();
        }
    }
}
