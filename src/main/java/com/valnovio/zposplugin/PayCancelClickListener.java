/*
 * Click handler that cancels the activity's alertDialog, reports code 24 with a fixed message and
 * null data to the BrivoFen singleton for its paymentMethod, then finishes the activity.
 */
package com.valnovio.zposplugin;

import android.view.View;

import com.valnovio.zposplugin.model.BrivoFen;

class PayCancelClickListener
        implements android.view.View.OnClickListener {

    final CancelPayClickListener holder;

    PayCancelClickListener(CancelPayClickListener cancelpayclicklistener) {
        holder = cancelpayclicklistener;
    }

    public void onClick(View view) {
        holder.activity.alertDialog.cancel();
        BrivoFen.getInstance().OnResult(holder.activity.paymentMethod, 24, "\u64CD\u4F5C\u53D6\u6D88", null);
        holder.activity.finish();
    }
}
