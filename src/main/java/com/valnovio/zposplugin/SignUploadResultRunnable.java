/*
 * Runnable that completes signature upload handling: the status text depends on the result code,
 * the local signature file is deleted, and the payment success screen opens with the same extras
 * either way.
 */
package com.valnovio.zposplugin;

import android.os.Bundle;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.common.util.ApiResult;

import java.io.File;

class SignUploadResultRunnable
        implements Runnable {

    final PayMentInfoActivity activity;
    final ApiResult result;

    SignUploadResultRunnable(PayMentInfoActivity paymentinfoactivity, ApiResult uploadresult) {
        activity = paymentinfoactivity;
        result = uploadresult;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        // Only code "00" counts as success; a null code simply fails the check, because equals is
        // called on the literal.
        if ("00".equals(result.getCode()))
            activity.showStatus("\u4E0A\u4F20\u7535\u5B50\u7B7E\u540D\u6210\u529F");
        else
            activity.showStatus("\u4E0A\u4F20\u7535\u5B50\u7B7E\u540D\u5931\u8D25");
        // signaturePath must be non-null, or the File constructor throws; the file is deleted
        // whether or not the upload succeeded.
        File file = new File(activity.signaturePath);
        if (file != null && file.exists()) {
            file.delete();
        }
        Bundle bundle = new Bundle();
        // Flags 256 and request -1 and the "Pay" and "orderInfo" extras match the failed-upload
        // path, so the success screen opens identically.
        bundle.putParcelable("Pay", activity.transferResult);
        bundle.putString("orderInfo", activity.orderInfo.toString());
        ActivityLauncher.startActivity(activity, com.valnovio.zposplugin.PayMentSuccessActivity.class,
                "com.valnovio.wepayplatform_sdk.action.PayMentSuccess", bundle, 256, -1);
        activity.finish();
    }
}
