package org.aiven.framework.model.controlMode.interf;

/** Stands in for the aiven framework's notification: a named message between mediators and commands. */
public interface INotification {
	String getName();

	/** The mediator that sent the request, or that a result is meant for. */
	String getMediatorName();

	int getType();

	Object getObj();
}
