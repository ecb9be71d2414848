package org.aiven.framework.model.httpMode;

/** Stands in for the aiven framework's HTTP reply. */
public class Response {
	private final int httpCode;
	private final byte[] data;
	private final String meditorName;

	Response(int httpCode, byte[] data, String meditorName) {
		this.httpCode = httpCode;
		this.data = data;
		this.meditorName = meditorName;
	}

	/** The HTTP status, or -1 when no connection was made. */
	public int getHttpCode() {
		return httpCode;
	}

	/** The reply body (empty when no connection was made). */
	public byte[] getData() {
		return data;
	}

	/** The mediator name of the request notification. */
	public String getMeditorName() {
		return meditorName;
	}
}
