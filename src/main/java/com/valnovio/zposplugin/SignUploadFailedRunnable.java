/*
 * Runnable for a failed signature upload: it hides loading, shows a fixed status, opens the
 * payment success screen with transferResult under "Pay" and orderInfo as a string, and finishes
 * this activity.
 */
package com.valnovio.zposplugin;

import android.os.Bundle;

import com.valnovio.common.util.ActivityLauncher;

class SignUploadFailedRunnable
        implements Runnable {

    final PayMentInfoActivity activity;

    SignUploadFailedRunnable(PayMentInfoActivity paymentinfoactivity) {
        activity = paymentinfoactivity;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        activity.showStatus("\u4E0A\u4F20\u7535\u5B50\u7B7E\u540D\u5931\u8D25");
        Bundle bundle = new Bundle();
        bundle.putParcelable("Pay", activity.transferResult);
        // orderInfo must be non-null, and the success screen receives only its toString form.
        bundle.putString("orderInfo", activity.orderInfo.toString());
        ActivityLauncher.startActivity(activity, com.valnovio.zposplugin.PayMentSuccessActivity.class,
                "com.valnovio.wepayplatform_sdk.action.PayMentSuccess", bundle, 256, -1);
        activity.finish();
    }
}
