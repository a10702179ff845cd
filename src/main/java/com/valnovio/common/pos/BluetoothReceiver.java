/*
 * Turns Bluetooth system broadcasts into BluetoothCallback calls on the owning BluetoothService's
 * listener, and updates that service's state as discovery progresses.
 * BluetoothService.registerReceiver subscribes it. It handles found devices, the end of discovery
 * and bond-state changes, and ignores any other action.
 */
package com.valnovio.common.pos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothReceiver extends BroadcastReceiver {
	final BluetoothService service;

	BluetoothReceiver(BluetoothService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device;
		String action = intent.getAction();
		// service.listener must be set before registration, or any handled action throws
		// NullPointerException.
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Already paired devices are skipped, so the listener hears only of devices that still
			// need bonding.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
				service.setState(1);
				service.listener.onDeviceFound(device);
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			service.setState(2);
			service.listener.onDiscoveryFinished();
		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			switch (device.getBondState())
		      {
		        case BluetoothDevice.BOND_BONDING:
		        	Log.d("BlueToothTestActivity", "正在配对......");
		        	service.listener.onBonding();
		        	break;
		        case BluetoothDevice.BOND_BONDED:
		        	Log.d("BlueToothTestActivity", "完成配对");
		        	service.listener.onBonded();
		        	break;
		        case BluetoothDevice.BOND_NONE:
		        	Log.d("BlueToothTestActivity", "取消配对");
		        	service.listener.onBondCancelled();
		        default:
		      }
		}
	}
}
