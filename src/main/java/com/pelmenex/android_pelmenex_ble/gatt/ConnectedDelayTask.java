package com.pelmenex.android_pelmenex_ble.gatt;

import android.bluetooth.BluetoothGatt;

/** Starts service discovery a while after the link is up. */
class ConnectedDelayTask implements Runnable {
	private final BluetoothGatt gatt;

	ConnectedDelayTask(BleGattManager manager, BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	@Override
	public void run() {
		// discoverServices returns at once; the services arrive later through the GATT callback.
		gatt.discoverServices();
	}
}
