package org.aiven.framework.model.controlMode.imp;

import org.aiven.framework.model.controlMode.interf.INotification;

/** Stands in for the aiven framework's notification class. */
public class Notification implements INotification {
	private final String name;
	private final String mediatorName;
	private final int type;
	private final Object obj;

	public Notification(String name, String mediatorName, Object obj) {
		this(name, mediatorName, 0, obj);
	}

	public Notification(String name, String mediatorName, int type, Object obj) {
		this.name = name;
		this.mediatorName = mediatorName;
		this.type = type;
		this.obj = obj;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getMediatorName() {
		return mediatorName;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public Object getObj() {
		return obj;
	}
}
