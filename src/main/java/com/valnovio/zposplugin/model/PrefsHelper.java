/*
 * Reads and writes strings in one private preferences file.
 */
package com.valnovio.zposplugin.model;

import android.content.Context;

/**
 * Values kept in the app's SharedPreferences.
 */
public class PrefsHelper {
	private static final String NAME = "zpos_plugin";

	public static String getString(Context context, String key, String defaultValue) {
		// defaultValue is returned when the key was never stored.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		// apply writes to disk in the background, but later reads in this process see the new
		// value at once.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
