/*
 * Runnable that ZeronerReceiver posts one second after a time-zone change while connected. It
 * sends the framework a CMD_PROJECT_PUBLIC notification with a fixed command code and no
 * parameters.
 */
package com.alvanor.heart.service;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;

class ConnectNotifier implements Runnable {

	final BluetoothService.ZeronerReceiver receiver;

	ConnectNotifier(BluetoothService.ZeronerReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", " ", 1048579, null));
	}
}
