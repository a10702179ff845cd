/*
 * A facade over QposDevice. Construction picks audio or Bluetooth mode and initialises the device,
 * and each other method passes its call straight through, handing over the caller's Handler where
 * one is given. The device is held in a static field, so every PosManager object calls the device
 * from the latest construction.
 */
package com.valnovio.common.pos;

import android.content.Context;
import android.os.Handler;

public class PosManager {
	private static boolean initialized = false;

	private static PosManager instance = null;
	private static QposDevice sdk = null;

	private PosManager(Context context, boolean audio) {
		sdk = QposDevice.getInstance();

		/*
		 * 初始化pos
		 */
		if (audio) {
			sdk.init(context, sdk.audioMode);
		} else {
			sdk.init(context, sdk.bluetoothMode);
		}
	}

	/**
	 * Every call builds a new PosManager, runs init again on the device with the chosen mode, and
	 * replaces the stored instance.
	 */
	public static PosManager getInstance(Context context, boolean audio) {
		if (audio) {
			instance = new PosManager(context, true);
		} else {
			instance = new PosManager(context, false);
		}

		return instance;
	}

	public void connect(Handler handler, String address) {
		sdk.connectBluetooth(handler, address);
	}

	public void queryPosId(Handler handler) {
		sdk.queryPosId(handler);
	}

	public void queryPosInfo(Handler handler) {
		sdk.queryPosInfo(handler);
	}

	public boolean hasKeyboard() {
		return sdk.isKeyboard();
	}

	public void updateWorkKey(Handler handler, String key) {
		sdk.updateWorkKey(handler, key);
	}

	public QposDevice getSdk() {
		return sdk;
	}

	public void inquire(Handler handler, String currencyCode, String tradeDate) {
		sdk.inquire(handler, currencyCode, tradeDate);
	}

	public void pay(Handler handler, String amount, String currencyCode,
			String tradeDate) {
		sdk.pay(handler, amount, currencyCode, tradeDate);
	}

	public void resetDevice(Handler handler) {
		sdk.initDevice(handler);
	}

	/**
	 * Calls destroy on the shared device. A later getInstance calls init on it again.
	 */
	public void close() {
		sdk.destroy();
		
	}

	public void sendOnlineApproved(String tlv) {
		// The fixed hex prefix is placed before the caller's data. Approved and declined differ
		// only in that prefix: response code "00" approves, "05" declines.
		sdk.sendOnlineApproved("8A023030" + tlv);
	}

	public void sendOnlineDeclined(String tlv) {
		sdk.sendOnlineDeclined("8A023035" + tlv);
	}
	
}
