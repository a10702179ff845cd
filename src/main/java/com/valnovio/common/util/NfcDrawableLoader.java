/*
 * Loads images stored as byte ranges inside the bundled asset nfc_std.bin and builds
 * state-dependent drawables and colour lists from them. loadNfcDrawable reads size bytes at
 * offset, decodes them, and wraps the bitmap as a nine-patch when it carries a nine-patch chunk,
 * otherwise as a plain bitmap. The two- and three-state builders call it once per image, reopening
 * the asset each time, and rely on StateListDrawable picking the first matching entry.
 */
package com.valnovio.common.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class NfcDrawableLoader {
	/**
	 * Returns null if the range can't be read in full or the bytes aren't a decodable image; a
	 * failed decode is not logged.
	 */
	public static Drawable loadNfcDrawable(final Context context, final long offset, final long size) {
		byte[] buffer = null;
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open("nfc_std.bin");
			DataInputStream in = new DataInputStream(is);
			in.skipBytes((int) offset); // 设置图片资源的偏移量
			// 大于2048M，就会失败
			buffer = new byte[(int) size];// 设置图片缓存大小，byte数组 单位字节
			in.readFully(buffer);// 将输入流读入到buffer中，读不满时抛出EOFException
			Logger.debug("\u6587\u4ef6\u957f\u5ea6:" + buffer.length);
			// Clearing the stream after closing keeps the catch block from closing it again.
			is.close();
			is = null;
			System.gc();
		} catch (Exception e) {
			// Reached when readFully hits the end of the asset early, the size is negative, or
			// opening fails; the result is null.
			e.printStackTrace();
			try {
				if (is != null)
					is.close();
			} catch (Exception closeError) {
			}
			System.gc();
			return null;
		}

		Drawable drawable = null;
		if (buffer != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			Bitmap bitmap = BitmapFactory.decodeStream(bais);
			if (bitmap == null) {
				return null;
			}
			final byte[] chunk = bitmap.getNinePatchChunk();
			NinePatch.isNinePatchChunk(chunk);
			if (chunk == null) {
				// No target density is set afterwards, so the bitmap keeps what this constructor
				// derives from the passed resources.
				drawable = new BitmapDrawable(context.getResources(), bitmap);
			} else {
				drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
			}
		}
		return drawable;
	}

	/**
	 * Pressed shows the second image, anything else the first; the empty set must be last since it
	 * matches every state.
	 */
	public static Drawable loadNfcStateDrawable(Context context, long offset, long len, long f_offset, long f_len) {
		Drawable normalDrawable = loadNfcDrawable(context, offset, len);
		Drawable focusDrawable = loadNfcDrawable(context, f_offset, f_len);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, focusDrawable);
		bg.addState(new int[] {}, normalDrawable);
		return bg;
	}

	/**
	 * Enabled and selected shows the second image, enabled alone the first, and every disabled
	 * state the third.
	 */
	public static Drawable loadNfcThreeStateDrawable(Context context, long offset, long len, long f_offset, long f_len, long f_n_offset, long f_n_len) {
		Drawable normalDrawable = loadNfcDrawable(context, offset, len);
		Drawable focusDrawable = loadNfcDrawable(context, f_offset, f_len);
		Drawable disableALL = loadNfcDrawable(context, f_n_offset, f_n_len);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_selected }, focusDrawable);
		bg.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		bg.addState(new int[] {}, disableALL);
		return bg;
	}

	/**
	 * Focused or pressed, in any enabled state, uses checkedColor; all remaining states fall
	 * through to color.
	 */
	public static Drawable createColorStateDrawable(Context context, int color, int checkedColor) {
		Drawable focused = new ColorDrawable(checkedColor);
		Drawable normal = new ColorDrawable(color);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, focused);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_pressed }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	/**
	 * Colours pair with state sets by index and the first match wins: enabled pressed gets
	 * pressed, enabled focused gets focused, other enabled states normal, disabled focused
	 * pressed, disabled in a focused window windowfocused, the rest normal.
	 */
	public static ColorStateList createColorStateList(int normal, int focused, int pressed, int windowfocused) {
		int[] colors = new int[] { pressed, focused, normal, pressed, windowfocused, normal };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};
		ColorStateList colorlist = new ColorStateList(states, colors);
		return colorlist;
	}

}
