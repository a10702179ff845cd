/*
 * Helpers for screen sizes, network state, amount and card-number text, dates in the compact
 * yyyyMMddHHmmss form, and toasts.
 */
package com.valnovio.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonUtils {
	private static final String COMPACT_DATE = "yyyyMMddHHmmss";

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 rounds to the nearest pixel: 15 dip at density 1.5 is 22.5, which becomes 23.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * A size in pixels, at most the screen's width.
	 */
	public static int checkSize(Context context, int size) {
		return Math.min(size, getScreenWidth(context));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no ConnectivityManager or no active network, the result is false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNumeric(String text) {
		// Null and empty text are false, and only ASCII digits pass. Signs, spaces and decimal
		// points fail.
		return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
	}

	/**
	 * An amount in fen: digits only and more than zero.
	 */
	public static boolean isValidAmount(String amount) {
		return isNumeric(amount) && Long.parseLong(amount) > 0;
	}

	/**
	 * An amount in fen as the twelve digits a card expects: "1250" gives "000000001250".
	 */
	public static String formatAmount(String fen) {
		// Surrounding whitespace is trimmed before parsing, and the value is zero-padded to twelve
		// digits.
		return String.format(Locale.US, "%012d", Long.parseLong(fen.trim()));
	}

	/**
	 * The first six and last four digits with the rest masked.
	 */
	public static String formatCardNo(String cardNo) {
		// Values of ten characters or fewer come back unchanged, and so does null.
		if (cardNo == null || cardNo.length() <= 10)
			return cardNo;
		StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
		// Masks length − 10 digits: "6222021234567890" becomes "622202******7890".
		for (int i = 10; i < cardNo.length(); i++) {
			sb.append('*');
		}
		return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
	}

	/**
	 * A compact date (yyyyMMddHHmmss) in the given pattern; text that is no such date stays as it is.
	 */
	public static String formatDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA)
					.format(new SimpleDateFormat(COMPACT_DATE, Locale.CHINA).parse(date));
		} catch (ParseException e) {
			// Input that cannot be parsed comes back unchanged instead of failing.
			return date;
		}
	}

	/**
	 * A date in the given pattern as a compact date (yyyyMMddHHmmss).
	 */
	public static String parseDate(String date, String pattern) throws ParseException {
		// Unlike formatDate, this lets a ParseException reach the caller.
		return new SimpleDateFormat(COMPACT_DATE, Locale.CHINA)
				.format(new SimpleDateFormat(pattern, Locale.CHINA).parse(date));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
