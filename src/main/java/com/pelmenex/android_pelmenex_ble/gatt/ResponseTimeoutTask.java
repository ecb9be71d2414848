package com.pelmenex.android_pelmenex_ble.gatt;

/** After the last passthrough text: forgets the texts and leaves passthrough mode. */
class ResponseTimeoutTask implements Runnable {
	private final BleGattManager manager;

	ResponseTimeoutTask(BleGattManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// The index and texts are cleared before the mode switch, so no old text is sent again.
		manager.sentIndex = 0;
		manager.scheduleTexts.clear();
		manager.buildModeSwitch(2);
	}
}
