/*
 * Events that BluetoothReceiver forwards from discovery and bond-state broadcasts to the app's
 * listener.
 */
package com.valnovio.common.pos;

import android.bluetooth.BluetoothDevice;

public interface BluetoothCallback {
	public void onDeviceFound(BluetoothDevice device);

	public void onDiscoveryFinished();

	public void onBonding();

	public void onBonded();
	
	public void onBondCancelled();

}
