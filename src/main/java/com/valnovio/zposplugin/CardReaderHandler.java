package com.valnovio.zposplugin;

import android.os.Message;

import com.valnovio.common.util.WeakHandler;
import com.valnovio.zposplugin.model.TerminalInfo;

/**
 * Handles connect replies. what 8 queries the status next and publishes the reader through
 * TerminalInfo. 7 and 9 fall back to a scan when pendingConnect is set, otherwise they only update
 * the UI.
 */
class CardReaderHandler extends WeakHandler
{
    public CardReaderHandler(SwipingCardActivity ref)
    {
        super(ref);
    }

    @Override
    public void handleMessage(Message message)
    {
        if (getReference() == null)
            return;
        SwipingCardActivity activity = (SwipingCardActivity) getReference();
        if (activity.exiting) {
            return;
        }
        switch (message.what)
        {
        default:
            break;
        case 8:
            if (activity.listener != null) {
                activity.listener.onReadingDeviceInfo(activity.audioInserted);
            }
            activity.reader.queryPosId(activity.deviceIdHandler);
            TerminalInfo.getInstance().setPosManager(activity.reader);
            break;
        case 7:
        case 9:
            // pendingConnect is cleared here, so each connect attempt triggers at most one
            // automatic scan.
            if (activity.pendingConnect)
            {
                activity.startDiscovery();
                activity.pendingConnect = false;
            }
            else if (activity.listener != null) {
                activity.listener.onConnectFailed(activity.audioInserted);
            }
            break;
        }
    }
}
