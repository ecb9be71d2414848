package com.alvanor.heart.command;

import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.json.JSONObject;

/**
 * A command that posts to the account/update server: excute calls sendRequest, which a subclass
 * writes to build and send its request; the reply reaches handleCompleted as a Response.
 */
public abstract class HttpCmd extends ComplexCmd {

	/**
	 * excute only sends; the reply is handled later, in handleCompleted.
	 */
	@Override
	public void excute(INotification n) {
		sendRequest(n);
	}

	/** Builds and sends the request for n. */
	public abstract void sendRequest(INotification n);

	/** The server's address: the setting "server_url" (PreferenceUtil2), else the given one. */
	String serverUrl(String address) {
		// A stored server_url takes the place of the address every subclass passes, so one setting
		// redirects all of these commands.
		return PreferenceUtil2.readString(ZeronerMyApplication.getInstance(), "server_url", address);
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
