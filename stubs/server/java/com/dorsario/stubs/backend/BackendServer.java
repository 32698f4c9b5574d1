/*
 * Stand-in for the app's backend server (the hosts under ServiceManager's base URLs), which can't be
 * had. A small in-memory HTTP server on 127.0.0.1: every path the app posts to is answered from the
 * request's form fields and the server's state (accounts, tokens, SMS codes, keys, ...), in the app's
 * reply envelope {ErrorCode, Message, RefreshTime, Data}. Its SMS gateway prints each code it issues
 * and keeps it for a test to read.
 */
package com.dorsario.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer {

    /** A failure the app sees as ErrorCode < 0 with its Message. */
    public static class ApiError extends RuntimeException {
        final int code;
        final Object data;

        public ApiError(int code, String message) {
            this(code, message, null);
        }

        public ApiError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** A reply sent as it is, outside the envelope (pages, images, the WeChat API's JSON). */
    public static class Raw {
        final int status;
        final String contentType;
        final byte[] body;

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Raw text(int status, String contentType, String text) {
            return new Raw(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: its path (no leading slash), form fields and the caller's token header, if any. */
    public static class Request {
        public final String path;
        public final Map<String, String> form;
        public final String token;
        /** Files of a multipart body, by part name (also by the part's file name). */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The body when it was neither a form nor multipart (e.g. a bare image). */
        public byte[] rawBody;

        Request(String path, Map<String, String> form, String token) {
            this.path = path;
            this.form = form;
            this.token = token;
        }

        public String get(String name) {
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        public String require(String name) {
            String v = get(name);
            if (v == null || v.isEmpty()) {
                throw new ApiError(-2, name + " is required");
            }
            return v;
        }
    }

    public interface Handler {
        Object handle(Request request);
    }

    public final BackendState state = new BackendState();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Handler> prefixHandlers = new HashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;
    /** While true the server drops every connection unanswered, as when the phone has no network. */
    public volatile boolean unreachable;

    public BackendServer() {
        Routes.register(this);
    }

    public void on(String path, Handler handler) {
        handlers.put(normalize(path), handler);
    }

    /** Handles every path under this prefix (static pages, images). */
    public void onPrefix(String prefix, Handler handler) {
        prefixHandlers.put(normalize(prefix), handler);
    }

    private Handler find(String path) {
        Handler h = handlers.get(path);
        String best = null;
        for (String prefix : prefixHandlers.keySet()) {
            if (h == null && path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return h != null ? h : best == null ? null : prefixHandlers.get(best);
    }

    /**
     * Runs the server on its own: args are [port] then any number of accounts "countryCode:phone:password".
     * It prints its base URL (set the app's system property dorsario.server to it) and every SMS code.
     */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] acc = args[i].split(":", 3);
            if (acc.length != 3) {
                throw new IllegalArgumentException("account must be countryCode:phone:password: " + args[i]);
            }
            server.state.addAccount(acc[0], acc[1], acc[2]);
        }
        System.out.println("[backend] listening on " + server.baseUrl());
    }

    public BackendServer start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1 at this port (0: a free one). */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static String normalize(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.toLowerCase();
    }

    private void serve(HttpExchange exchange) throws IOException {
        if (unreachable) {
            exchange.close();
            return;
        }
        String path = normalize(exchange.getRequestURI().getPath());
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] bodyBytes = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Request request = new Request(path, form, exchange.getRequestHeaders().getFirst("Token"));
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            Multipart.parse(contentType, bodyBytes, form, request.files);
        } else if (contentType == null || contentType.toLowerCase().contains("x-www-form-urlencoded")) {
            form.putAll(parseForm(new String(bodyBytes, StandardCharsets.UTF_8)));
        } else {
            request.rawBody = bodyBytes;
        }
        Handler handler = find(path);
        Map<String, Object> reply = new LinkedHashMap<>();
        int status = 200;
        if (handler == null) {
            status = 404;
            reply.put("ErrorCode", -404);
            reply.put("Message", "no such path: /" + path);
        } else {
            try {
                Object data;
                synchronized (state) {
                    data = handler.handle(request);
                }
                if (data instanceof Raw) {
                    sendRaw(exchange, (Raw) data);
                    return;
                }
                reply.put("ErrorCode", 0);
                reply.put("Message", "success");
                reply.put("Data", data);
            } catch (ApiError e) {
                reply.put("ErrorCode", e.code);
                reply.put("Message", e.getMessage());
                reply.put("Data", e.data);
            } catch (RuntimeException e) {
                // A fault of the stand-in itself: shown as a server error rather than a dropped connection.
                e.printStackTrace();
                status = 500;
                reply.put("ErrorCode", -500);
                reply.put("Message", "server error: " + e);
            }
        }
        reply.put("RefreshTime", System.currentTimeMillis() / 1000);
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendRaw(HttpExchange exchange, Raw raw) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        exchange.sendResponseHeaders(raw.status, raw.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw.body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }
}
