package org.aiven.framework.view;

import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

/** Stands in for the aiven framework's mediator: a screen or service that receives results. */
public interface IMediator {
	String getMediatorName();

	/** Names of the results this mediator receives. */
	String[] listNotificationInterests();

	/** Receives a result, on the main thread. */
	void handNotification(INotification n);

	/** Receives the failure of a command this mediator requested, on the main thread. */
	void handleException(SoftException e);
}
