/*
 * Registers a user over HTTP. sendRequest posts the notification's JSONObject as parameters built
 * by buildParams. handleCompleted reports RES_REGISTER with a SUCCESS flag and the server's reason
 * as STATUS. Unlike login, success changes no session state.
 */
package com.alvanor.heart.command;

import java.util.HashMap;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.aiven.framework.model.httpMode.Response;
import org.json.JSONObject;

public class RegisterCommand extends HttpCmd {

	@Override
	public void sendRequest(INotification notification) {
		JSONObject param = (JSONObject) notification.getObj();
		HttpRequest request = new HttpRequest(serverUrl("http://203.0.113.10/CI/index.php/Api/api"), this,
				notification);
		request.setType(HTTP_TYPE.POST);
		request.setmParam(buildParams(param));

		sendHttpRequest(request);
	}

	@Override
	public void handleCompleted(Object obj) {
		Response response = (Response) obj;
		int httpCode = response.getHttpCode();
		boolean success = false;
		String status = "";
		// Non-200 replies and bodies that fail to parse both end as SUCCESS false. Only a parsed
		// body can fill STATUS.
		if (httpCode == 200) {
			try {
				String result = new String(response.getData(), "UTF-8");

				JSONObject json = new JSONObject(result);

				// A body whose code is 0 or missing counts as success, because optInt falls back
				// to 0.
				if (json != null && json.optInt("code") == 0) {
					success = true;

				}
				status = json.optString("reason");

			} catch (Exception e) {
				success = false;
			}
		}
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("SUCCESS", success);
		resultMap.put("STATUS", status);
		addComplexResult(new Notification("RES_REGISTER", response
				.getMeditorName(), resultMap));
	}
}
