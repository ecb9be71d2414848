package com.alvanor.heart.command;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.json.JSONObject;

/**
 * A command that posts to the account/update server: excute calls sendRequest, whose default is
 * doRequest, so a subclass overrides either one to build and send its request; the reply reaches
 * handleCompleted as a Response. The server's address is the setting "server_url" (PreferenceUtil2).
 */
public abstract class HttpCmd extends ComplexCmd {

	@Override
	public void excute(INotification n) {
		sendRequest(n);
	}

	/** Builds and sends the request for n; by default doRequest does. */
	public void sendRequest(INotification n) {
		doRequest(n);
	}

	/** Builds and sends the request for n. Nothing by default. */
	public void doRequest(INotification n) {
	}

	/** The POST body: the parameters as JSON text. */
	public String buildParams(JSONObject param) {
		return param.toString();
	}

	/** Sends the request; its reply reaches handleCompleted on the request's thread. */
	public void sendHttpRequest(HttpRequest request) {
		request.execute();
	}
}
