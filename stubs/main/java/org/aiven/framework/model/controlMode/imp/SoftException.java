package org.aiven.framework.model.controlMode.imp;

/** Stands in for the aiven framework's command failure, handed to the requesting mediator. */
public class SoftException extends Exception {
	public SoftException(Throwable cause) {
		super(cause);
	}
}
