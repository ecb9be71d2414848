package com.alvanor.heart.service;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;

/**
 * The sync steps that follow the day totals (1048620): the stored segments (1048577), the
 * hourly heart rate (1048644) and the heart-rate sessions (1048630).
 */
class DelayedSyncRunnable implements Runnable {

	final BraceletCommandHandler owner;

	DelayedSyncRunnable(BraceletCommandHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Posted in this order: segments first, then hourly heart rate, then sessions. The two
		// heart-rate steps carry 1 as the notification body.
		Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048577, null));
		Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048644, 1));
		Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048630, 1));
	}
}
