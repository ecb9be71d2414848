package com.pelmenex.android_pelmenex_ble.gatt;

/** Ends a scan when the scan period is over. */
class ScanTimeoutTask implements Runnable {
	private final BleGattManager manager;

	ScanTimeoutTask(BleGattManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// stopScan is called even if the scan has already ended.
		manager.stopScan();
	}
}
