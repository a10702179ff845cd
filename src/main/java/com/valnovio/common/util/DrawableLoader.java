/*
 * Reads an image stored as a byte range inside an asset file and turns it into a Drawable, then
 * combines such images or plain colours into state-dependent drawables and colour lists.
 * loadAssetDrawable copies size bytes starting at offset into memory, decodes them, and wraps the
 * bitmap as a nine-patch when it carries a nine-patch chunk, otherwise as a plain bitmap with a
 * target density set. The two- and three-state loaders call it once per image against the same
 * asset file, reopening it each time.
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

public class DrawableLoader {
	/**
	 * Returns null when the asset can't be read or the bytes don't decode to a bitmap, so any
	 * entry of the state lists below may be built from a null image.
	 */
	public static Drawable loadAssetDrawable(final Context context, long offset, long size, String filepath) {
		byte[] buffer = null;
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(filepath);
			DataInputStream in = new DataInputStream(is);
			in.skipBytes((int) offset); // 设置图片资源的偏移量
			// 大于2048M，就会失败
			buffer = new byte[(int) size];// 设置图片缓存大小，byte数组 单位字节
			in.readFully(buffer);// 将输入流读入到buffer中，读不满时抛出EOFException
			Logger.debug("\u6587\u4ef6\u957f\u5ea6:" + buffer.length);
			// The stream is closed and cleared here so the catch block does not close it a second
			// time.
			is.close();
			is = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure ends here with null, for example readFully reaching the end of the asset
			// before size bytes are read, or a negative size.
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
				Logger.error("\u56fe\u7247\u89e3\u6790\u5931\u8d25!  image " + String.valueOf(offset));
				return null;
			}
			// A nine-patch image keeps its stretch data in this chunk; null means an ordinary
			// image.
			final byte[] chunk = bitmap.getNinePatchChunk();
			NinePatch.isNinePatchChunk(chunk);
			if (chunk == null) {
				drawable = new BitmapDrawable(context.getResources(), bitmap);
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				CommonUtils.checkSize(context, w);
				CommonUtils.checkSize(context, h);
				// Screens with a density factor of 3.0 or more get a fixed target of 640 dpi
				// rather than the device's own metrics, so on those devices the image is scaled as
				// if for 640 dpi whatever the real screen.
				if (context.getResources().getDisplayMetrics().density >= 3.0F) {
					((BitmapDrawable) drawable).setTargetDensity(640);
				} else {
					((BitmapDrawable) drawable).setTargetDensity(context.getResources().getDisplayMetrics());
				}
			} else {
				// The empty Rect gives the nine-patch zero padding, and the null source name is
				// only a label.
				drawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
				if (context.getResources().getDisplayMetrics().density >= 3.0F) {
					((NinePatchDrawable) drawable).setTargetDensity(640);
				} else {
					((NinePatchDrawable) drawable).setTargetDensity(context.getResources().getDisplayMetrics());
				}
			}
		} else {
			Logger.error("\u56fe\u7247\u89e3\u6790\u5931\u8d25!  buffer   " + String.valueOf(offset));
			return null;
		}
		return drawable;
	}

	/**
	 * Shows the second image while pressed and the first otherwise; the pressed entry must come
	 * first because the empty state set matches every state.
	 */
	public static Drawable loadStateDrawable(Context context, long offset, long len, long f_offset, long f_len, String filepath) {
		Drawable normal = loadAssetDrawable(context, offset, len, filepath);
		Drawable focused = loadAssetDrawable(context, f_offset, f_len, filepath);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, focused);
		bg.addState(new int[] {}, normal);
		return bg;
	}

	/**
	 * An enabled, selected view shows the second image, any other enabled view the first, and a
	 * disabled view the third, since only the empty set matches once enabled is absent.
	 */
	public static Drawable loadThreeStateDrawable(Context context, long offset, long len, long f_offset, long f_len, long f_n_offset, long f_n_len, String filepath) {
		Drawable normal = loadAssetDrawable(context, offset, len, filepath);
		Drawable focused = loadAssetDrawable(context, f_offset, f_len, filepath);
		Drawable disenableFocued = loadAssetDrawable(context, f_n_offset, f_n_len, filepath);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_selected }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, disenableFocued);
		return bg;
	}

	/**
	 * Uses checkedColor whenever the view is focused or pressed, enabled or not, and color
	 * otherwise; the two entries after the first four only see unfocused, unpressed states.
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
	 * Each colour pairs with the state set at the same index and the first matching set decides: a
	 * disabled but focused view fails indexes 0 to 2 and gets pressed from index 3, and index 4 is
	 * reached only by a disabled, unfocused view in a focused window.
	 */
	public static ColorStateList createColorStateList(int normal, int focused,
			int pressed, int windowfocused) {
		int[] colors = new int[] { focused, pressed, normal, pressed, windowfocused, normal };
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
