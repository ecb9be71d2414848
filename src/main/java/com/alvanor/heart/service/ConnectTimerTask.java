package com.alvanor.heart.service;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Ticks once a second from the moment the band connects; on the third tick, once the channel is
 * up, it sets the band's clock (SourceNotifier, 1048579) on the main thread and stops.
 */
class ConnectTimerTask extends TimerTask {

	final BraceletCommandHandler owner;

	ConnectTimerTask(BraceletCommandHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The count lives on the owner, not on this task, so every task that shares the owner adds
		// to it.
		owner.tickCount++;
		if (owner.tickCount == 3) {
			new Handler(Looper.getMainLooper()).post(new SourceNotifier(owner));
			// This stops only this task's later runs; the Timer it was scheduled on keeps running.
			cancel();
		}
	}
}
