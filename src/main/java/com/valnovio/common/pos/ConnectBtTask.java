/*
 * Runnable that calls connectBluetoothDevice on the manager's posService with deviceName, passing
 * true and 25 as given.
 */
package com.valnovio.common.pos;

/**
 * Runnable that asks the manager's posService to connect to the named Bluetooth device when run.
 */
class ConnectBtTask implements Runnable {
	final QposDevice manager;
	final String deviceName;

	ConnectBtTask(QposDevice manager, String deviceName) {
		this.manager = manager;
		this.deviceName = deviceName;
	}

	@Override
	public void run() {
		manager.posService.connectBluetoothDevice(true, 25, deviceName);
	}
}
