// Stand-in for the game's server, on 127.0.0.1: it keeps each order uploaded to it and answers
// any other request with the product configuration it was started with.
package com.example.game;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    /** Each order uploaded, in order. */
    public final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final String config;

    private GameServer(String configPath) throws IOException {
        config = new String(Files.readAllBytes(Paths.get(configPath)), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port, answering with the configuration file given. */
    public static GameServer start(String configPath) throws IOException {
        return new GameServer(configPath);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject params = new JSONObject(new JSONObject(body).getString("params"));
            if (params.has("orders")) {
                JSONArray uploaded = params.getJSONArray("orders");
                for (int i = 0; i < uploaded.length(); i++) {
                    orders.add(uploaded.getJSONObject(i));
                }
                reply = "{\"code\":0}";
            } else {
                reply = config;
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
