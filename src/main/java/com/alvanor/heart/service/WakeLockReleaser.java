/*
 * Runnable posted by ScanTask that releases the service's wake lock ten seconds after the tick
 * that took it.
 */
package com.alvanor.heart.service;

class WakeLockReleaser implements Runnable {

	final ScanTask task;

	WakeLockReleaser(ScanTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.service.releaseWakeLock();
	}
}
