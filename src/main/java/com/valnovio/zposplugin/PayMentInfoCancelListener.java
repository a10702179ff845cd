/*
 * Cancel listener for a PayMentInfoActivity dialog; onCancel is empty, so cancelling the dialog
 * triggers no further action.
 */
package com.valnovio.zposplugin;

import android.content.DialogInterface;

class PayMentInfoCancelListener implements
        DialogInterface.OnCancelListener {

    final PayMentInfoActivity activity;

    PayMentInfoCancelListener(PayMentInfoActivity paymentinfoactivity) {
        activity = paymentinfoactivity;
    }

    public void onCancel(DialogInterface dialoginterface) {
    }
}
