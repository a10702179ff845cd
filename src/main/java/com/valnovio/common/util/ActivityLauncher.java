/*
 * Small helpers for starting and finishing activities and for naming image files.
 */
package com.valnovio.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class ActivityLauncher {

	/**
	 * Starts cls with the action and extras; for a result when requestCode >= 0, with the flags
	 * added when flags >= 0.
	 */
	public static void startActivity(Activity activity, Class<?> cls, String action, Bundle extras,
			int requestCode, int flags) {
		Intent intent = new Intent(activity, cls);
		if (action != null)
			intent.setAction(action);
		if (extras != null)
			intent.putExtras(extras);
		// A negative flags value adds no flags. startActivityForResult passes −1 for this reason.
		if (flags >= 0)
			intent.addFlags(flags);
		// A negative requestCode starts the activity without asking for a result.
		if (requestCode >= 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle extras, int requestCode) {
		startActivity(activity, cls, null, extras, requestCode, -1);
	}

	/**
	 * The extras go into the result intent before finish, so the caller's onActivityResult sees
	 * them.
	 */
	public static void setResultAndFinish(Activity activity, int resultCode, Bundle extras) {
		Intent intent = new Intent();
		if (extras != null)
			intent.putExtras(extras);
		activity.setResult(resultCode, intent);
		activity.finish();
	}

	/**
	 * Only finishes the activity, the same as finishActivity.
	 */
	public static void returnToLauncher(Activity activity) {
		activity.finish();
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}

	/**
	 * The Uri of a new PNG file, numbered n, in the temporary directory.
	 */
	public static Uri createImageUri(int n) {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		// Only builds the path from the current time and n. No file is written.
		return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + "_" + n + ".png"));
	}
}
