/*
 * Runnable that sends the framework a CMD_PROJECT_PUBLIC notification named source, with a fixed
 * command code and no parameters.
 */
package com.alvanor.heart.service;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.Notification;

class SourceNotifier implements Runnable {

	final BraceletCommandHandler owner;

	SourceNotifier(BraceletCommandHandler owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Facede.getInstance().sendNotification(new Notification("CMD_PROJECT_PUBLIC", "source", 1048579, null));
	}
}
