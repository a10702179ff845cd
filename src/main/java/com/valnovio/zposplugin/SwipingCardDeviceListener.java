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
     * selectedDevice.address. Both outcomes cancel the dialog and then call dismissDialogs2.
     */
    @Override
    public void onDeviceSelected(DeviceItem deviceitem) {
        ((SwipingCardActivity) activity).selectedDevice = deviceitem;
        if (((SwipingCardActivity) activity).listener != null) {
            ((SwipingCardActivity) activity).listener.onBonding();
        }
        ((SwipingCardActivity) activity).bluetoothHelper.createBond(deviceitem.address);
        activity.addDeviceDialog.cancel();
        activity.dismissDialogs2();
    }

    /**
     * No device chosen: the listener is told none was found, then the same dialog cleanup runs as
     * for a selection.
     */
    @Override
    public void onCancel() {
        if (((SwipingCardActivity) activity).listener != null) {
            ((SwipingCardActivity) activity).listener.onDeviceNotFound();
        }
        activity.addDeviceDialog.cancel();
        activity.dismissDialogs2();
    }
}
