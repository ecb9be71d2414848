/*
 * Sends the password change through the HttpCmd base class and turns the HTTP response into a
 * result map. sendRequest builds a POST whose body comes from the request JSONObject.
 * handleCompleted decodes the body as UTF-8 JSON and marks success only for HTTP 200 with a code
 * of 0. optInt gives 0 when "code" is absent, so a 200 JSON body without that field also counts as
 * success.
 */
package com.alvanor.heart.command;

import java.util.HashMap;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.aiven.framework.model.httpMode.HttpRequest;
import org.aiven.framework.model.httpMode.Response;
import org.json.JSONObject;

/**
 * Posts the password change and reports a success flag and the server's reason text as
 * RES_UPDATE_PASSWORD.
 */
public class UpdatePasswordCmd extends HttpCmd {
    @Override
    public void sendRequest(INotification notification) {
        // The command itself and the notification are handed to the request along with the
        // endpoint.
        HttpRequest httpRequest = new HttpRequest(serverUrl("https://203.0.113.10/CI/index.php/Api/api"), this, notification);
        httpRequest.setType(HTTP_TYPE.POST);
        // The request object must be a JSONObject; buildParams turns it into the POST body.
        httpRequest.setmParam(buildParams((JSONObject) notification.getObj()));
        sendHttpRequest(httpRequest);
    }

    @Override
    public void handleCompleted(Object obj) {
        Response response = (Response) obj;
        boolean status = false;
        String reason = "";
        // Any status other than 200 leaves SUCCESS false and STATUS empty.
        if (response.getHttpCode() == 200) {
            try {
                // If decoding or JSON parsing throws, control jumps to the catch before reason is
                // assigned, so STATUS stays empty.
                String str = new String(response.getData(), "UTF-8");
                JSONObject json = new JSONObject(str);
                if (json != null && json.optInt("code") == 0) {
                    status = true;
                }
                // The reason text is taken whether or not the code was 0, and optString gives an
                // empty string when it is absent.
                reason = json.optString("reason");
            } catch (Exception e) {
                status = false;
            }
        }
        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("SUCCESS", status);
        // STATUS carries the server's reason text, while SUCCESS carries the boolean flag.
        resultMap.put("STATUS", reason);
        addComplexResult(new Notification("RES_UPDATE_PASSWORD", response.getMeditorName(),
                resultMap));
    }
}
