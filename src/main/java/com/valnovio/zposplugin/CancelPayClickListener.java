/*
 * Handles a cancel tap by asking the user to confirm. Any dialog still showing on the activity is
 * cancelled, then a confirm dialog replaces it, worded for payment or query according to
 * paymentMethod. Its positive button goes to PayCancelClickListener and its negative button to
 * DismissDialogClickListener.
 */
package com.valnovio.zposplugin;

import android.view.View;

import com.valnovio.zposplugin.model.PaymentMethod;
import com.valnovio.zposplugin.widgets.PayAlertDialog;

class CancelPayClickListener implements
        View.OnClickListener
{
    CancelPayClickListener(BaseActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View view)
    {
        if ((this.activity.alertDialog != null) && (this.activity.alertDialog.isShowing()))
        {
            this.activity.alertDialog.cancel();
        }
        this.activity.alertDialog = PayAlertDialog.show(this.activity, "提示", String.format("你确定要取消本次%s?",
                this.activity.paymentMethod == PaymentMethod.Pay ? "支付" : "查询"), "确定",
                "取消", false);
        this.activity.alertDialog.setPositiveClickListener(new PayCancelClickListener(
                this));
        this.activity.alertDialog.setNegativeClickListener(new DismissDialogClickListener(this));

    }

    final BaseActivity activity;
}
