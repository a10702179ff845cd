package com.valnovio.zposplugin;

import com.valnovio.zposplugin.model.DeviceIdStore;
import com.valnovio.zposplugin.widgets.BlueToothSelectCallback;

class DeviceSelectListener implements BlueToothSelectCallback
{
    DeviceSelectListener(SwipingCardActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Connects to the chosen reader and stores its address. The next connectPairedReader pass
     * connects to it without asking, as long as it is still listed.
     */
    @Override
    public void onDeviceSelected(DeviceItem devinfo)
    {
        if (activity.listener != null) {
            activity.listener.onDeviceChosen(activity.audioInserted, false, devinfo);
        }
        activity.reader.connect(activity.readerHandler, devinfo.address);
        if (activity.listener != null) {
            activity.listener.onConnecting(activity.audioInserted);
        }
        DeviceIdStore.setDeviceId(activity.context, devinfo.address);
        activity.selectDialog.cancel();
    }


    /**
     * The list was dismissed: the callback gets true and no device.
     */
    @Override
    public void onCancel()
    {
        activity.selectDialog.cancel();
        if (activity.listener != null) {
            activity.listener.onDeviceChosen(activity.audioInserted, true, null);
        }
    }

    final SwipingCardActivity activity;

}
