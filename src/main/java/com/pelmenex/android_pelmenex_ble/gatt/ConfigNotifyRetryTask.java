package com.pelmenex.android_pelmenex_ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import com.pelmenex.android_pelmenex_ble.config.BleUuids;

/**
 * Follows a successful SECONDARY_NOTIFY subscription: writes the PRIMARY_NOTIFY descriptor again,
 * in case the back-to-back writes displaced it.
 */
class ConfigNotifyRetryTask implements Runnable {
	private final BleGattManager manager;

	ConfigNotifyRetryTask(BleGattManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		BluetoothGattCharacteristic c = manager.findCharacteristic(BleUuids.PRIMARY_NOTIFY_UUID);
		// Does nothing when the characteristic is not found or the link is down, for instance when
		// the task runs after a disconnect.
		if (c != null && manager.isConnected()) {
			manager.setNotification(c, true);
		}
	}
}
