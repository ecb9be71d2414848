/*
 * Logs a user in over HTTP. sendRequest posts the notification's JSONObject, turned into request
 * parameters by buildParams. handleCompleted turns the response into a RES_LOGIN result carrying
 * SUCCESS and STATUS. A successful login also stores a new Session in preferences and makes it the
 * application's current one.
 */
package com.alvanor.heart.command;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.aiven.framework.model.httpMode.Response;
import org.json.JSONObject;

public class LoginCommand extends HttpCmd {

	@Override
	public void sendRequest(INotification notification) {
		JSONObject param = (JSONObject) notification.getObj();
		HttpRequest request = new HttpRequest(serverUrl("https://203.0.113.10/CI/index.php/Api/api"), this,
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
		// Any status other than 200 skips parsing and reports failure with an empty STATUS.
		if (httpCode == 200) {
			try {
				String result = new String(response.getData(), "UTF-8");

				JSONObject json = new JSONObject(result);

				// optInt yields 0 when code is absent or not numeric, so a body without code also
				// counts as success.
				if (json != null && json.optInt("code") == 0) {
					Session session = new Session(json.optBoolean("update"),
							json.optInt("uid"), json.optString("nick_name"),
							json.optString("sex"), json.optString("birth"),
							json.optString("height"), json.optString("weight"));
					// The session is written under PARAM_SESSION and then set on the application,
					// so the stored and live sessions match.
					PreferenceUtil2.saveObject(ZeronerMyApplication.getInstance(),
							"PARAM_SESSION", session);
					ZeronerMyApplication.getInstance().setSession(session);
					success = true;
				}
				// reason is read on success and failure alike. If the body is not valid JSON, the
				// exception skips this line and STATUS stays empty.
				status = json.optString("reason");

			} catch (Exception e) {
				success = false;
			}
		}
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("SUCCESS", success);
		resultMap.put("STATUS", status);
		addComplexResult(new Notification("RES_LOGIN", response
				.getMeditorName(), resultMap));
	}
}
