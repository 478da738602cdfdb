package com.apptimize.peers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's config and event server: a local HTTP server on 127.0.0.1 (JDK HttpServer).
 * It records every request with the body it posted, if any (an event batch), and answers it with the file it was
 * given (config JSON, an upload's reply, an image) under the longest path that starts the request's path, or 404.
 * HttpServer puts a Date header on every answer.
 * The SDK reaches it through {@code Apptimize.setServerUrl(server.url())}; the example app starts one.
 */
public class ApiServer {
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public ApiServer() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = readAll(exchange.getRequestBody());
                requests.add(exchange.getRequestMethod() + " " + path
                        + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
                String served = null;
                for (String prefix : files.keySet()) {
                    if (path.startsWith(prefix) && (served == null || prefix.length() > served.length())) {
                        served = prefix;
                    }
                }
                answer(exchange, served == null ? 404 : 200, served == null ? new byte[0] : files.get(served));
            }
        });
        server.start();
    }

    /** The server's base URL, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Serves the bytes at every path that starts with the given one (which starts with '/'). */
    public void serve(String path, byte[] content) {
        files.put(path, content);
    }

    /** "METHOD path" of every request so far, then " body" if it posted one. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }
}
