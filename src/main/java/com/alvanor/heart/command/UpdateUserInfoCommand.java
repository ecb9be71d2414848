package com.alvanor.heart.command;

import com.alvanor.heart.R;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.aiven.framework.model.httpMode.Response;
import org.json.JSONObject;

/**
 * Sends the edited profile (the request's Session) to the account server as {action:
 * "update_user_info", uid, nick_name, sex, age, birth, height, weight, target_sleep}, reads {code,
 * reason} and answers RES_UPDATE_USER_INFO {SUCCESS, STATUS: reason, or h8_save_failed with no reply}.
 */
public class UpdateUserInfoCommand extends HttpCmd {

	@Override
	public void sendRequest(INotification n) {
		// The notification's object must be the Session being saved; its fields go to the server
		// as they stand.
		Session session = (Session) n.getObj();
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("action", "update_user_info");
		param.put("uid", session.getUid());
		param.put("nick_name", session.getNick_name());
		param.put("sex", session.getSex());
		param.put("age", session.getAge());
		param.put("birth", session.getBirth());
		param.put("height", session.getHeight());
		param.put("weight", session.getWeight());
		param.put("target_sleep", session.getTargetSleep());
		HttpRequest request = new HttpRequest(serverUrl("http://203.0.113.10/CI/index.php/Api/api"), this, n);
		request.setType(HTTP_TYPE.POST);
		request.setmParam(buildParams(new JSONObject(param)));
		sendHttpRequest(request);
	}

	@Override
	public void handleCompleted(Object obj) {
		Response response = (Response) obj;
		boolean success = false;
		// With no reply, the toast says the save failed; a refusal shows the server's reason.
		String status = ZeronerMyApplication.getInstance().getString(R.string.h8_save_failed);
		// On a 200 reply STATUS becomes the server's reason, on success as well. A body that is
		// not JSON keeps the save-failed text.
		if (response.getHttpCode() == 200) {
			try {
				JSONObject json = new JSONObject(new String(response.getData(), "UTF-8"));
				success = json.optInt("code") == 0;
				// optString gives an empty text when "reason" is absent.
				status = json.optString("reason");
			} catch (Exception e) {
				success = false;
			}
		}
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("SUCCESS", success);
		resultMap.put("STATUS", status);
		// The answer goes to the mediator named on the response.
		addComplexResult(new Notification("RES_UPDATE_USER_INFO", response.getMeditorName(), resultMap));
	}
}
