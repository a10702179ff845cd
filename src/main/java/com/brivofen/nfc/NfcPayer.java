/*
 * Starts the NFC SDK's screens for a result. pay, payWithToken and query open PayStartActivity
 * with the request extras, and requestCardNo opens SwiperCardActivity. start() sends the intent
 * from the fragment when there is one, else from the activity. Payments and queries share
 * BrivoFen.reqCod, and card-number reads use BrivoFen.cardNoCod, which is how
 * HostActivity.onActivityResult tells them apart. payIntent also sets the static landScape flag,
 * so the last call decides it for every screen.
 */
package com.brivofen.nfc;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brivofen.nfc.config.AppConfig;
import com.brivofen.nfc.ui.PayStartActivity;
import com.brivofen.nfc.ui.SwiperCardActivity;
import com.brivofen.nfcstd.BrivoFen;

/**
 * Starts the SDK's screens for a result, from the host's Activity or from its Fragment (which then
 * gets the result).
 */
public class NfcPayer {
	/** The SDK's screens open in landscape. */
	public static boolean landScape;
	private final Activity activity;
	/**
	 * Null when built from an activity; start() checks it to choose what starts the screen.
	 */
	private final Fragment fragment;

	public NfcPayer(Activity activity) {
		this.activity = activity;
		this.fragment = null;
	}

	public NfcPayer(Fragment fragment) {
		// getActivity() is read now, so the fragment must already be attached; the activity is the
		// intent's context.
		this.activity = fragment.getActivity();
		this.fragment = fragment;
	}

	public void pay(String reqMap, boolean isLandScape) {
		start(PayStartActivity.class, payIntent(reqMap, true, isLandScape), BrivoFen.reqCod);
	}

	public void payWithToken(String reqMap, String token, boolean isLandScape) {
		start(PayStartActivity.class, payIntent(reqMap, true, isLandScape).putExtra("token", token), BrivoFen.reqCod);
	}

	public void query(String requestStr, boolean isLandScape) {
		// A query is the pay intent with ispay false.
		start(PayStartActivity.class, payIntent(requestStr, false, isLandScape), BrivoFen.reqCod);
	}

	public void requestCardNo() {
		// Sets no mode or parames extras and leaves landScape at its last value.
		start(SwiperCardActivity.class, new Intent().putExtra("isGetCardNo", true).putExtra("ispay", false), BrivoFen.cardNoCod);
	}

	private Intent payIntent(String params, boolean pay, boolean isLandScape) {
		landScape = isLandScape;
		// The request JSON travels under the key "parames"; mode carries AppConfig.debug.
		return new Intent().putExtra("ispay", pay).putExtra("mode", AppConfig.debug).putExtra("parames", params);
	}

	private void start(Class<?> screen, Intent intent, int requestCode) {
		// setClass needs a context, which is why the fragment case also keeps its activity.
		intent.setClass(activity, screen);
		if (fragment != null) {
			// Started from the fragment, the result goes to the fragment's onActivityResult.
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
