package com.valnovio.zposplugin;

import com.valnovio.zposplugin.widgets.BlueToothSelectCallback;

class SwipingCardDeviceListener
        implements BlueToothSelectCallback {

    final SwipingCardActivity activity;

    SwipingCardDeviceListener(SwipingCardActivity swipingcardactivity) {
        activity = swipingcardactivity;
    }

    /**
     * Stores the device before bonding starts, because onBonded later connects to
     * selectedDevice.address. Both outcomes cancel the dialog and then call dismissDialogs.
     */
    @Override
    public void onDeviceSelected(DeviceItem deviceitem) {
        activity.selectedDevice = deviceitem;
        if (activity.listener != null) {
            activity.listener.onBonding();
        }
        activity.bluetoothHelper.createBond(deviceitem.address);
        activity.addDeviceDialog.cancel();
        activity.dismissDialogs();
    }

    /**
     * No device chosen: the listener is told none was found, then the same dialog cleanup runs as
     * for a selection.
     */
    @Override
    public void onCancel() {
        if (activity.listener != null) {
            activity.listener.onAddCancelled();
        }
        activity.addDeviceDialog.cancel();
        activity.dismissDialogs();
    }
}
