package com.alvanor.heart.service;

/**
 * Drops a connection whose data channel never came up (checked 11 s after scheduleTimeout).
 */
class TimeoutCheckRunnable implements Runnable {

	final BraceletCommandHandler owner;

	TimeoutCheckRunnable(BraceletCommandHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// If the owner reports connected, nothing happens; otherwise its disconnect handling runs.
		if (!owner.connected) {
			owner.onDisconnect();
		}
	}
}
