/*
 * Builds an update-check request from the installed version code, posts it as JSON text through
 * HttpCmd, and turns the reply into a notification sent to the mediator named on the response.
 */
package com.alvanor.heart.command;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.aiven.framework.model.httpMode.Response;
import org.json.JSONObject;

/**
 * Asks the server whether a version newer than the app's exists: posts {action: "check_update",
 * version_code}, reads {code, update} and answers RES_CHECK_UPDATE {SUCCESS, STATUS: update}.
 */
public class CheckUpdateCommand extends HttpCmd {

	@Override
	public void sendRequest(INotification n) {
		Context context = ZeronerMyApplication.getInstance();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("action", "check_update");
		try {
			// versionCode is the installed integer version of this app; if the lookup of its own
			// package name fails, the request is not sent.
			param.put("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// A stored server_url setting replaces this default address.
		HttpRequest request = new HttpRequest(serverUrl("http://203.0.113.10/CI/index.php/Api/api"), this, n);
		request.setType(HTTP_TYPE.POST);
		request.setmParam(buildParams(new JSONObject(param)));
		sendHttpRequest(request);
	}

	@Override
	public void handleCompleted(Object obj) {
		Response response = (Response) obj;
		boolean success = false;
		boolean update = false;
		// Any other HTTP status, or a body that is not JSON, leaves both flags false.
		if (response.getHttpCode() == 200) {
			try {
				JSONObject json = new JSONObject(new String(response.getData(), "UTF-8"));
				success = json.optInt("code") == 0;
				update = json.optBoolean("update");
			} catch (Exception e) {
				success = false;
			}
		}
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("SUCCESS", success);
		// STATUS reports an update only when the server also accepted the request, e.g. {code: 1,
		// update: true} gives SUCCESS false and STATUS false.
		resultMap.put("STATUS", success && update);
		addComplexResult(new Notification("RES_CHECK_UPDATE", response.getMeditorName(), resultMap));
	}
}
