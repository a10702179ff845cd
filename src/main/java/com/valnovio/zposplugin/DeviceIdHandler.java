/*
 * Receives the reply to the queryPosId call that CardReaderHandler makes. On success it stores the
 * serial in TerminalInfo and chains to queryPosInfo with deviceInfoHandler. On failure it tells
 * the listener, and when the connect came from connectPairedReader (pendingConnect set) it clears
 * that flag and starts a Bluetooth scan so another reader can be found.
 */
package com.valnovio.zposplugin;

import android.os.Message;
import android.text.TextUtils;

import com.valnovio.common.util.Logger;
import com.valnovio.common.util.WeakHandler;
import com.valnovio.zposplugin.model.TerminalInfo;

/**
 * Handles the queryPosId reply. what 5 with a non-empty value carries the serial; an empty 5 or a
 * 6 is treated as failure.
 */
class DeviceIdHandler extends WeakHandler
{
    public DeviceIdHandler(SwipingCardActivity ref)
    {
        super(ref);
    }

    @Override
    public void handleMessage(Message message)
    {
        if (getReference() == null)
            return;
        SwipingCardActivity activity = (SwipingCardActivity)getReference();
        if (activity.exiting) {
            return;
        }
        switch (message.what)
        {
        default:
            break;
        case 5:
            if ((message.obj == null) || (TextUtils.isEmpty(message.obj.toString())))
            {
                if (activity.listener != null) {
                    activity.listener.onDeviceInfoFailed(activity.audioInserted);
                }
                if (activity.pendingConnect) {
                    activity.pendingConnect = false;
                    activity.startDiscovery();
                }
            }
            else
            {
                // The stored serial drops the first four characters, so a reply of "ABCD1234"
                // stores "1234"; the reply must be at least four characters long or substring
                // throws.
                TerminalInfo.getInstance().setSn(message.obj.toString().substring(4));


                // The chain goes on only from here; DeviceInfoHandler handles the next reply.
                activity.reader.queryPosInfo(activity.deviceInfoHandler);
                Logger.debug("mGetDeviceIdHandler  成功");
            }
            break;
        case 6:
            if (activity.listener != null) {
                activity.listener.onDeviceInfoFailed(activity.audioInserted);
            }
            Logger.debug("mGetDeviceIdHandler  失败");
            if (activity.pendingConnect)
            {
                activity.startDiscovery();
                activity.pendingConnect = false;
            }
            break;
        }
    }
}
