/*
 * Base for the app's Bluetooth service that gives empty versions of the framework service hooks,
 * so subclasses override only the ones they use; init returns 0.
 */
package com.alvanor.heart.service;

import android.content.Intent;

import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.view.BaseService;

public abstract class BluetoothAbsService extends BaseService {
	public void handleException(SoftException ex) {
	}

	public int init(Intent intent) {
		return 0;
	}

	public void quitFullScreen() {
	}

	public void registNotifications() {
	}

	public void removeNotifications() {
	}

	public void setFullScreen() {
	}
}
