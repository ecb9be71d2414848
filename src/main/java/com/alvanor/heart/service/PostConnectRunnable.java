package com.alvanor.heart.service;

import com.alvanor.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;

/**
 * Work done 3.5 s after the band connects: records the bound band in the session and the device
 * table and asks for its model, re-sends the profile, makes sure sport groups exist, starts the
 * data sync and the timeout check, then tells the screens the band changed (1048599).
 */
class PostConnectRunnable implements Runnable {

	final BraceletCommandHandler owner;

	PostConnectRunnable(BraceletCommandHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Runs first so the session holds the band before its device row is recorded and read
		// back.
		owner.saveDeviceSession();
		owner.syncBraceletDevices();
		// The band's model goes on the row just recorded (DeviceDataStore.saveDeviceInfo).
		owner.getBraceletBasicInfo();
		owner.resendUserInfo(ZeronerMyApplication.getInstance().getSession());
		owner.ensureSportGroups();
		owner.scheduleSync();
		owner.scheduleTimeout();
		// Sent last, after every request above has been issued.
		Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "", 1048599, null));
	}
}
