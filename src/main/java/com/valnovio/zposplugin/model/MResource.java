/*
 * Looks up resource ids by name in the app's own package. getIdentifier returns 0 when no resource
 * has that name.
 */
package com.valnovio.zposplugin.model;

import android.content.Context;

/**
 * The app's resources looked up by name.
 */
public class MResource {
	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getStyleId(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}
}
