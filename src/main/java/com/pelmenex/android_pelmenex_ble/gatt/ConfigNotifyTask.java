package com.pelmenex.android_pelmenex_ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.pelmenex.android_pelmenex_ble.config.BleUuids;

/**
 * Follows a successful PRIMARY_NOTIFY subscription: the SECONDARY_NOTIFY descriptor write was
 * issued while that one was still pending, which the stack may refuse, so it is written again.
 */
class ConfigNotifyTask implements Runnable {
	private final BleGattManager manager;

	ConfigNotifyTask(BleGattManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		BluetoothGattCharacteristic c = manager.findCharacteristic(BleUuids.SECONDARY_NOTIFY_UUID);
		// The descriptor is written only while still connected and only if the characteristic is
		// found, so a task left from an earlier link does nothing.
		if (c != null && manager.isConnected()) {
			manager.setNotification(c, true);
		}
	}
}
