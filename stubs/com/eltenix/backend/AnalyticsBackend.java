package com.eltenix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics backend, a server that can't be had here: a small HTTP server on
 * this machine, on the JDK's own server classes. POST /config registers a device by its uuid
 * with the device data it sends, gives it backend ids once and answers them with the project's
 * config; POST /report keeps the report's events, each with the backend id it came from.
 */
public class AnalyticsBackend {
    /** The config the backend hands to every device; whoever runs the backend may change it. */
    public volatile JSONObject config = new JSONObject();
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    /** The registered devices by uuid: the device data they last sent, with their backend id. */
    public final Map<String, JSONObject> devices = Collections.synchronizedMap(new HashMap<>());

    private final HttpServer server;

    public AnalyticsBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", exchange -> handle(exchange, this::registerDevice));
        server.createContext("/report", exchange -> handle(exchange, this::takeReport));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject registerDevice(JSONObject request) throws JSONException {
        String uuid = request.getString("uuid");
        JSONObject known = devices.get(uuid);
        long backendId = known != null ? known.getLong("backendId") : devices.size() + 1L;
        devices.put(uuid, request.getJSONObject("device").put("backendId", backendId));
        return new JSONObject()
                .put("config", config)
                .put("backendId", backendId)
                .put("crossPlatformBackendId", backendId);
    }

    private JSONObject takeReport(JSONObject report) throws JSONException {
        JSONArray received = report.getJSONArray("events");
        for (int i = 0; i < received.length(); i++) {
            events.add(received.getJSONObject(i).put("backendId", report.getLong("backendId")));
        }
        return new JSONObject().put("accepted", received.length());
    }

    private interface Handler {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        String body;
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = handler.answer(new JSONObject(request)).toString();
        } catch (JSONException e) {
            status = 400;
            body = new JSONObject(Map.of("error", String.valueOf(e.getMessage()))).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
