/*
 * Bluetooth callbacks for the swiping screen. Discovery collects candidate readers into
 * newDevices, and bonding events are forwarded to the optional SwipingCardCallback held in
 * listener. Once bonding succeeds, the reader connects to selectedDevice's address with
 * readerHandler, so selectedDevice must be set before bonding completes.
 */
package com.valnovio.zposplugin;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.valnovio.common.pos.BluetoothCallback;
import com.valnovio.common.util.Logger;

class SwipingCardBluetoothListener
        implements BluetoothCallback {

    final SwipingCardActivity activity;

    SwipingCardBluetoothListener(SwipingCardActivity swipingcardactivity) {
        activity = swipingcardactivity;
    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothdevice) {
        Logger.error("OnReceive");
        DeviceItem deviceitem = new DeviceItem(activity);
        if (null != bluetoothdevice) {
            deviceitem.name = bluetoothdevice.getName();
            deviceitem.address = bluetoothdevice.getAddress();
            Logger.error("info.name:" + deviceitem.name + ";info.address:" + deviceitem.address);
            // A device that lacks a name or an address is skipped.
            if (TextUtils.isEmpty(deviceitem.name) || TextUtils.isEmpty(deviceitem.address)) {
                return;
            }
            // Only reader-like names are kept: for example, "QPOS-1" with an address is added,
            // while "Phone" is ignored.
            if (!activity.newDevices.contains(deviceitem.address) && (deviceitem.name.startsWith("dspr") || deviceitem.name.startsWith("QPOS") || deviceitem.name.startsWith("MPOS") || deviceitem.name.startsWith("ZPOS")))
                activity.newDevices.add(deviceitem);
        }
    }

    @Override
    public void onDiscoveryFinished() {
        // Message 1 goes to mainHandler only when searchDone is set; otherwise the end of
        // discovery is ignored.
        if (activity.searchDone)
            activity.mainHandler.sendEmptyMessage(1);
    }

    @Override
    public void onBonding() {
        Logger.error("OnBonding");
        if (activity.listener != null)
            activity.listener.onBonding();
    }

    @Override
    public void onBonded() {
        Logger.error("OnBonded");
        if (activity.listener != null)
            activity.listener.onBondResult(true);

        // The connection starts even when listener is null, because listener only receives
        // progress notices such as onConnecting.
        activity.reader.connect(activity.readerHandler, activity.selectedDevice.address);
        if (activity.listener != null)
            activity.listener.onConnecting(activity.audioInserted);
    }

    @Override
    public void onBondCancelled() {
        Logger.error("OnBondNone");
        if (activity.listener != null) {
            activity.listener.onBondResult(false);
        }
    }
}
