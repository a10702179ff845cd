/*
 * Wraps handler messaging so that each kind of result is posted under its fixed what code, with
 * the payload as obj.
 */
package com.valnovio.common.pos;

import android.os.Handler;
import android.os.Message;

/**
 * Posts results to a handler. Receivers switch on these what codes (0 to 11), so changing any
 * number breaks them.
 */
public class MessageHelper {
	public static void sendMessage(Handler handler, int value, Object desc) {
		// obtainMessage returns a pooled Message already targeted at this handler.
		Message msg = handler.obtainMessage();

		msg.what = value;
		// A null payload becomes an empty string, so receivers can read obj without a null check.
		// Start, stop and close always send the empty string.
		msg.obj = (desc == null ? "" : desc);

		handler.sendMessage(msg);
	}

	public static void sendStatus(Handler handler, Object desc) {
		// Codes: success 0, info 1, data 2, progress 3, cancel 4, status 5, error 6, start 7, stop
		// 8, close 9, timeout 10, batch data 11.
		sendMessage(handler, 5, desc);
	}

	public static void sendSuccess(Handler handler, Object desc) {
		sendMessage(handler, 0, desc);
	}

	public static void sendError(Handler handler, Object desc) {
		sendMessage(handler, 6, desc);
	}

	public static void sendInfo(Handler handler, Object desc) {
		sendMessage(handler, 1, desc);
	}

	public static void sendTimeout(Handler handler, Object desc) {
		sendMessage(handler, 10, desc);
	}

	public static void sendData(Handler handler, Object desc) {
		sendMessage(handler, 2, desc);
	}

	public static void sendProgress(Handler handler, Object desc) {
		sendMessage(handler, 3, desc);
	}

	public static void sendCancel(Handler handler, Object desc) {
		sendMessage(handler, 4, desc);
	}

	public static void sendStart(Handler handler) {
		sendMessage(handler, 7, null);
	}

	public static void sendStop(Handler handler) {
		sendMessage(handler, 8, null);
	}

	public static void sendClose(Handler handler) {
		sendMessage(handler, 9, null);
	}

	/**
	 * A chip card's batch data; no receiver handles this code.
	 */
	public static void sendBatchData(Handler handler, Object desc) {
		sendMessage(handler, 11, desc);
	}
}
