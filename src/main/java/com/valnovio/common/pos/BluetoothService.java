/*
 * Wraps the default Bluetooth adapter to enable the radio, scan for nearby devices and start
 * pairing with one by address. Results arrive asynchronously. registerReceiver must run first,
 * with a listener set, so that BluetoothReceiver can pass found devices and bond changes to that
 * listener. unregisterReceiver stops any scan and detaches the receiver.
 */
package com.valnovio.common.pos;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothService {
	final String TAG = "BlueToothService";

	final BluetoothAdapter adapter;

	/**
	 * Starts at 0. It becomes 1 when a scan starts or a device is found, and 2 when discovery ends
	 * or is stopped, always through setState.
	 */
	private int state = 0;

	public BluetoothCallback listener = null;

	private final BroadcastReceiver receiver = new BluetoothReceiver(this);

	private void printLog(String msg) {
		Log.d(TAG, msg);
	}

	public BluetoothService() {
		state = 0;
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * The adapter is null on devices without Bluetooth, and most other methods here dereference
	 * it, so check this first.
	 */
	public boolean isAvailable() {
		return adapter != null;
	}

	public boolean isEnabled() {
		synchronized (this) {
			return adapter.isEnabled();
		}
	}

	public void requestEnable(Activity activity, int requestcode) {
		Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// A negative request code opens the enable dialog without asking for a result.
		if (requestcode < 0) {
			activity.startActivity(i);
		} else {
			activity.startActivityForResult(i, requestcode);
		}
	}

	public Set getBondedDevices() {
		return adapter.getBondedDevices();
	}

	public void registerReceiver(Activity activity) {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		activity.registerReceiver(receiver, intentFilter);
	}

	public void unregisterReceiver(Activity activity) {
		if (adapter.isDiscovering())
			adapter.cancelDiscovery();
		activity.unregisterReceiver(receiver);
	}

	public void startScan(Activity activity) {
		// A running discovery is cancelled first so that the new one starts from the beginning.
		if (adapter.isDiscovering())
			adapter.cancelDiscovery();
		setState(1);
		adapter.startDiscovery();
	}

	public void stopScan(Activity activity) {
		if (adapter.isDiscovering())
			adapter.cancelDiscovery();
		setState(2);
	}

	/**
	 * An invalid address makes getRemoteDevice throw before the try, while reflection failures are
	 * only printed. Pairing starts only for unbonded devices, and its progress comes back through
	 * ACTION_BOND_STATE_CHANGED.
	 */
	public void createBond(String mac) {
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		try {
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				// createBond is invoked reflectively
				Method createBondMethod = BluetoothDevice.class
						.getMethod("createBond");
				this.printLog("开始配对");
				createBondMethod.invoke(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListener(BluetoothCallback listener) {
		this.listener = listener;
	}

	synchronized void setState(int state) {
		this.state = state;
	}
}
