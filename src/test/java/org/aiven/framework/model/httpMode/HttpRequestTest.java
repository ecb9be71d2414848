/*
 * Checks HttpRequest end to end against the JDK's built-in HttpServer, which echoes back the
 * method and the body. The Response that reaches the command's handleCompleted must carry the
 * status, the data and the notification's mediator name. A refused connection must still produce a
 * Response, with code -1 and empty data.
 */
package org.aiven.framework.model.httpMode;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.aiven.framework.controller.net.http.client.HTTP_TYPE;
import org.aiven.framework.model.controlMode.imp.ComplexCmd;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;
import org.junit.Test;

public class HttpRequestTest {

	@Test
	public void postedBodyAndReplyReachTheCommand() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api", exchange -> {
			byte[] reply = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			Response response = post("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
			assertEquals(200, response.getHttpCode());
			assertEquals("POST a=1", new String(response.getData(), UTF_8));
			assertEquals("me", response.getMeditorName());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void refusedConnectionGivesCodeMinusOne() throws Exception {
		int port;
		// The socket is closed when the try block ends, so the port is free and nothing should be
		// listening there, and the connection is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		Response response = post("http://127.0.0.1:" + port + "/api");
		assertEquals(-1, response.getHttpCode());
		assertEquals(0, response.getData().length);
	}

	private static Response post(String url) throws InterruptedException {
		ReplyCmd cmd = new ReplyCmd();
		HttpRequest request = new HttpRequest(url, cmd, new Notification("CMD_LOGIN", "me", null));
		request.setType(HTTP_TYPE.POST);
		request.setmParam("a=1");
		request.execute();
		// poll returns null after ten seconds without a reply, so a request that never completes
		// fails the test instead of hanging it.
		return (Response) cmd.replies.poll(10, TimeUnit.SECONDS);
	}

	static class ReplyCmd extends ComplexCmd {
		final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();

		/**
		 * Left empty because the test hands the command straight to HttpRequest and reads only
		 * what arrives at handleCompleted.
		 */
		@Override
		public void excute(INotification n) {
		}

		@Override
		public void handleCompleted(Object result) {
			replies.add(result);
		}
	}
}
