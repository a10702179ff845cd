/*
 * Runnable that ends a balance query: it hides loading, copies the account number into the
 * TransferInfo, passes that under "data" to the balance success screen, and finishes this
 * activity.
 */
package com.valnovio.zposplugin;

import android.os.Bundle;

import com.valnovio.common.util.ActivityLauncher;
import com.valnovio.zposplugin.model.type.TransferInfo;

class QueryBalanceRunnable
        implements Runnable {

    final PayMentInfoActivity activity;
    final TransferInfo info;

    QueryBalanceRunnable(PayMentInfoActivity paymentinfoactivity, TransferInfo transferinfo) {
        activity = paymentinfoactivity;
        info = transferinfo;
    }

    @Override
    public void run() {
        activity.dismissLoading();
        Bundle bundle = new Bundle();
        // requestParams must be non-null here, and the TransferInfo passed in is modified in place
        // before it is put into the bundle.
        info.setCardNo((activity.requestParams.getAccountNo()));
        bundle.putSerializable("data", info);
        ActivityLauncher.startActivity(activity,
                com.valnovio.zposplugin.QueryBalanceSuccessActivity.class,
                "com.valnovio.wepayplatform_sdk.action.QueryBalanceSuccess", bundle, -1, -1);
        activity.finish();
    }
}
