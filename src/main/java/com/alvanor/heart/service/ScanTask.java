/*
 * TimerTask that BluetoothService runs every 15 s on the timer thread. It takes the wake lock,
 * checks drink and clock reminders, and sends the scan broadcast unless a binding run is in
 * progress.
 */
package com.alvanor.heart.service;

import android.os.Handler;
import android.os.Looper;

import com.alvanor.heart.receiver.ReminderNotifier;
import com.alvanor.heart.reminder.ClockReminderManager;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.TimerTask;

class ScanTask extends TimerTask {

	final BluetoothService service;

	ScanTask(BluetoothService service) {
		this.service = service;
	}

	public void run() {
		service.acquireWakeLock();
		if (service.reminderNotifier == null) {
			service.reminderNotifier = new ReminderNotifier();
		}
		service.reminderNotifier.checkDrinkReminders(service);
		ClockReminderManager.getInstance().checkReminders(service);

		if (!ZeronerMyApplication.getInstance().getSession().isRunBind()) {
			service.sendScanBroadcast();
			System.out.println("************15秒一次的扫描***************");
		}

		// The Handler uses the main looper because the timer thread has none; the lock is dropped
		// 10 s after this tick.
		new Handler(Looper.getMainLooper()).postDelayed(new WakeLockReleaser(this), 10000);
	}
}
