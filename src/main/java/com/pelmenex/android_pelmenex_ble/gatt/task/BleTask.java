package com.pelmenex.android_pelmenex_ble.gatt.task;

/** One job of the BleTaskQueue. */
public abstract class BleTask {

	/**
	 * Writes the next piece of this task. Returns true when that was the last piece; the queue
	 * calls again after the band's write callback.
	 */
	abstract boolean execute();
}
