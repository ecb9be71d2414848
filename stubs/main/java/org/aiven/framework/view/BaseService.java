package org.aiven.framework.view;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

import org.aiven.framework.controller.control.imp.Facede;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Stands in for the aiven framework's service base: a mediator from onCreate to onDestroy.
 */
public abstract class BaseService extends Service implements IMediator {
	/** This service's name as a mediator, unique per instance. */
	public String mediatorName = getClass().getSimpleName() + "-" + UUID.randomUUID();

	@Override
	public void onCreate() {
		super.onCreate();
		Facede.getInstance().registerMediator(this);
		registNotifications();
	}

	@Override
	public void onDestroy() {
		removeNotifications();
		Facede.getInstance().removeMediator(this);
		super.onDestroy();
	}

	/** Not bound: returns null. */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public String getMediatorName() {
		return mediatorName;
	}

	public void sendNotification(INotification n) {
		Facede.getInstance().sendNotification(n);
	}

	/** Registers cmd under name for requests this service sends. */
	public void registNotification(String name, ComplexCmd cmd) {
		Facede.getInstance().registerCommand(mediatorName, name, cmd);
	}

	public void removeNotification(String name) {
		Facede.getInstance().removeCommand(mediatorName, name);
	}

	@Override
	public abstract void handleException(SoftException e);

	public abstract int init(Intent intent);

	public abstract void quitFullScreen();

	public abstract void setFullScreen();

	/** Registers this service's commands; called in onCreate. */
	public abstract void registNotifications();

	/** Removes this service's commands; called in onDestroy. */
	public abstract void removeNotifications();

	@Override
	public abstract void handNotification(INotification n);

	@Override
	public abstract String[] listNotificationInterests();
}
