/*
 * Click handler that closes the payment activity's alertDialog, reached through the
 * CancelPayClickListener it holds, and does nothing else.
 */
package com.valnovio.zposplugin;

import android.view.View;

class DismissDialogClickListener
        implements android.view.View.OnClickListener {

    final CancelPayClickListener holder;

    DismissDialogClickListener(CancelPayClickListener cancelpayclicklistener) {
        holder = cancelpayclicklistener;
    }

    public void onClick(View view) {
        holder.activity.alertDialog.cancel();
    }
}
