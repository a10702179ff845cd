/*
 * Callback that receives either the device chosen in the Bluetooth add dialog or notice that the
 * choice was cancelled.
 */
package com.valnovio.zposplugin.widgets;

import com.valnovio.zposplugin.DeviceItem;

public interface BlueToothSelectCallback {
    public void onDeviceSelected(DeviceItem item);

    public void onCancel();
}
