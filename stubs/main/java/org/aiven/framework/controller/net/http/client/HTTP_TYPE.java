package org.aiven.framework.controller.net.http.client;

/** Stands in for the aiven framework's HTTP method. */
public enum HTTP_TYPE {
	GET, POST
}
