package com.alvanor.heart.server;

import android.content.Context;

import com.alvanor.heart.util.PreferenceUtil2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the account/update server, on 127.0.0.1. The API (POST, a JSON body) answers by the
 * body's "action" with a handler; "check_update" answers {code: 0, update: version_code is below
 * newestVersion}; an unknown action answers {code: 1, reason}. GET /apk/app.apk serves apk. Add
 * handlers with on(action, handler); users are kept in memory in users. Account actions: "register"
 * {name, password, nick_name, sex, birth, height, weight}; "login" {name, password} answers the
 * user's fields and uid; "update_password" {name, password, new_password}; "update_user_info"
 * {uid, profile fields} merges them into that user (a new entry when no user has that uid). A
 * wrong name or password answers {code: 1, reason}.
 */
public class FakeServer {

    /** Answers one request body. */
    public interface Handler {
        JSONObject answer(JSONObject request) throws Exception;
    }

    /** The newest version code the server offers. */
    public volatile int newestVersion = 1;
    /** The update file it serves. */
    public volatile byte[] apk = new byte[256 * 1024];
    /** Users by name, for the account handlers. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public FakeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/CI/index.php/Api/api", this::api);
        server.createContext("/apk/app.apk", exchange -> send(exchange, apk));
        on("check_update", request -> new JSONObject().put("code", 0)
                .put("update", request.getInt("version_code") < newestVersion));
        on("register", this::register);
        on("login", request -> {
            JSONObject user = users.get(request.optString("name"));
            if (user == null || !user.getString("password").equals(request.optString("password"))) {
                return refuse("wrong name or password");
            }
            JSONObject answer = new JSONObject(user.toString()).put("code", 0);
            answer.remove("password");
            return answer;
        });
        on("update_password", request -> {
            JSONObject user = users.get(request.optString("name"));
            if (user == null || !user.getString("password").equals(request.optString("password"))) {
                return refuse("wrong name or password");
            }
            user.put("password", request.getString("new_password"));
            return new JSONObject().put("code", 0);
        });
        on("update_user_info", request -> {
            JSONObject user = user(request.getInt("uid"));
            if (user == null) {
                user = new JSONObject().put("uid", request.getInt("uid"));
                users.put("uid" + request.getInt("uid"), user);
            }
            for (Iterator<String> keys = request.keys(); keys.hasNext();) {
                String key = keys.next();
                if (!key.equals("action")) {
                    user.put(key, request.get(key));
                }
            }
            return new JSONObject().put("code", 0);
        });
        server.start();
    }

    /**
     * "register" {name, password, profile fields} keeps them as a new user with the next uid and
     * answers {code: 0, uid}; a taken name answers code 1.
     */
    private JSONObject register(JSONObject request) throws Exception {
        if (users.containsKey(request.getString("name"))) {
            return refuse("name taken");
        }
        JSONObject user = new JSONObject(request.toString()).put("uid", users.size() + 1);
        user.remove("action");
        users.put(request.getString("name"), user);
        return new JSONObject().put("code", 0).put("uid", user.getInt("uid"));
    }

    /** The user with this uid, or null. */
    public JSONObject user(int uid) {
        for (JSONObject user : users.values()) {
            if (user.optInt("uid") == uid) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject refuse(String reason) throws Exception {
        return new JSONObject().put("code", 1).put("reason", reason);
    }

    public void on(String action, Handler handler) {
        handlers.put(action, handler);
    }

    public String apiUrl() {
        return base() + "/CI/index.php/Api/api";
    }

    public String apkUrl() {
        return base() + "/apk/app.apk";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's settings "server_url" and "download_url" at this server. */
    public void pointAppHere(Context context) {
        PreferenceUtil2.saveString(context, "server_url", apiUrl());
        PreferenceUtil2.saveString(context, "download_url", apkUrl());
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            Handler handler = handlers.get(request.optString("action"));
            answer = handler != null ? handler.answer(request)
                    : new JSONObject().put("code", 1).put("reason", "unknown action");
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
