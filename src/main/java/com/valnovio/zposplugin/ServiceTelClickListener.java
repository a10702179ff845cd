/*
 * Click handler that forwards the clicked view to the activity's onIntentServiceTel method and
 * does nothing else.
 */
package com.valnovio.zposplugin;

import android.view.View;

class ServiceTelClickListener
        implements android.view.View.OnClickListener {

    final BaseActivity activity;

    ServiceTelClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.onIntentServiceTel(view);
    }
}
