package com.alvanor.heart.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sends the 15 s scan request (COM.ACTION.TIMESERVICE) from ScanReminderThread while it runs.
 */
public class TimeService extends Service {

	/** ScanReminderThread loops while this is true. */
	volatile boolean running;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the thread starts, so its first check sees true.
		running = true;
		new ScanReminderThread(this).start();
	}

	@Override
	public void onDestroy() {
		// The thread is not interrupted; it stops at its next check of running.
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
