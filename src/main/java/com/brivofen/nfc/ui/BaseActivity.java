/*
 * Base for the NFC screens. onCreate locks landscape when NfcPayer.landScape is set, hides the
 * title bar and then runs initialize, which fetches the shared ActivityManager, the default
 * preferences and a loading dialog. onResume and onPause pass the activity to that manager's
 * resume and pause unless lifecycleBinding is false. Helper methods give vibration, toasts, the
 * loading dialog and one tracked alert dialog.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Toast;

import com.brivofen.nfc.NfcPayer;
import com.brivofen.nfc.reader.ActivityManager;
import com.valnovio.zposplugin.widgets.LoadingDialog;

abstract class BaseActivity extends Activity {
	/**
	 * When false, onResume and onPause leave the NFC manager untouched.
	 */
	protected boolean lifecycleBinding = true;
	protected AlertDialog dialog;
	protected Context context;
	protected SharedPreferences prefs;
	private LoadingDialog loadingDialog;
	protected ActivityManager nfcManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		if (NfcPayer.landScape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// A window feature has to be requested before any content view is set, and subclasses call
		// setContentView only after this super call returns.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initialize(savedInstanceState);
	}

	protected void initialize(Bundle savedInstanceState) {
		nfcManager = ActivityManager.getInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (lifecycleBinding) {
			nfcManager.resume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (lifecycleBinding) {
			nfcManager.pause(this);
		}
	}

	protected void vibrate() {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(300);
	}

	protected void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * cancelable is unboxed, so it must not be null.
	 */
	protected void showLoading(String message, Boolean cancelable) {
		loadingDialog.show();
		loadingDialog.updateMessage(message);
		loadingDialog.setCancelable(cancelable);
	}

	protected void hideLoading() {
		if (loadingDialog.isShowing() && loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	protected void dismissDialog() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
