package org.aiven.framework.model.httpMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.interf.INotification;

/** Stands in for the aiven framework's HTTP request: sends off the main thread, answers the command. */
public class HttpRequest {
	private final String url;
	private final ComplexCmd cmd;
	private final INotification notification;
	private HTTP_TYPE type = HTTP_TYPE.GET;
	private String mParam;

	public HttpRequest(String url, ComplexCmd cmd, INotification n) {
		this.url = url;
		this.cmd = cmd;
		this.notification = n;
	}

	public void setType(HTTP_TYPE type) {
		this.type = type;
	}

	/** The body a POST sends (UTF-8). */
	public void setmParam(String param) {
		this.mParam = param;
	}

	/** Sends the request on a new thread, then calls cmd.handleCompleted(Response) there. */
	public void execute() {
		new Thread(() -> cmd.handleCompleted(send())).start();
	}

	private Response send() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(type.name());
			if (type == HTTP_TYPE.POST && mParam != null) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(mParam.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new Response(code, readAll(in), notification.getMediatorName());
		} catch (IOException e) {
			return new Response(-1, new byte[0], notification.getMediatorName());
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			try (InputStream stream = in) {
				byte[] buffer = new byte[4096];
				for (int n; (n = stream.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
			}
		}
		return bytes.toByteArray();
	}
}
