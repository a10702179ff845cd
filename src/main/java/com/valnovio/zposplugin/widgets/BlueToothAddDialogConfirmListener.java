/*
 * Confirms the Bluetooth add dialog. The checked radio button's tag must be an Integer and is used
 * as an index into dialog.items. The DeviceItem at that index is logged and given to the listener
 * if one is set, and then the dialog is dismissed.
 */
package com.valnovio.zposplugin.widgets;

import android.view.View;

import com.valnovio.common.util.Logger;
import com.valnovio.zposplugin.DeviceItem;

class BlueToothAddDialogConfirmListener implements View.OnClickListener {
    final BlueToothAddDialog dialog;

    BlueToothAddDialogConfirmListener(BlueToothAddDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int id = dialog.radioGroup.getCheckedRadioButtonId();
        View radioButton = dialog.radioGroup.findViewById(id);
        // When nothing is checked the id is -1, no view is found, and the click leaves the dialog
        // open without a callback.
        if (radioButton != null) {
            int tag = (Integer) radioButton.getTag();
            Logger.error("tag:" + tag + "data.get(i).name:" + ((DeviceItem) dialog.items.get(tag)).name);
            if (dialog.listener != null) {
                dialog.listener.onDeviceSelected((DeviceItem) dialog.items.get(tag));
            }
            dialog.dismiss();

        }
    }
}
