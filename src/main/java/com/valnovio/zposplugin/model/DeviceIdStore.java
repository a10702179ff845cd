/*
 * Persists one device ID string through PrefsHelper under the "DeviceId" key; reading before any
 * value is stored yields an empty string.
 */
package com.valnovio.zposplugin.model;

import android.content.Context;

public class DeviceIdStore {
	private final static String TAG = DeviceIdStore.class.getName();

	private DeviceIdStore() {
	}

	public static String getDeviceId(Context ctx) {
		return PrefsHelper.getString(ctx, "DeviceId", "");
	}

	public static void setDeviceId(Context ctx, String deviceId) {
		PrefsHelper.putString(ctx, "DeviceId", deviceId);
	}
}
