package com.apptimize.peers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the remote visual editor, which commands the device: a TCP peer on 127.0.0.1. It takes the SDK's
 * connection, records the request head it opens with and every frame (one message a line) it sends, and sends the
 * messages it is given (now if connected, else once the SDK connects).
 * The SDK reaches it through {@code Apptimize.setEditorUrl(peer.url())}.
 */
public class EditorPeer {
    private final ServerSocket server;
    private final List<String> heads = new CopyOnWriteArrayList<>();
    private final List<String> frames = new CopyOnWriteArrayList<>();
    private final List<String> pending = new ArrayList<>();
    private OutputStream out;
    private Socket connection;

    public EditorPeer() {
        try {
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        serve(server.accept());
                    } catch (IOException e) {
                        // the connection dropped, or the peer stopped
                    }
                }
            }
        }, "EditorPeer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The peer's address for the SDK. */
    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    /** Sends the message (one JSON object) to the SDK. */
    public synchronized void send(String message) throws IOException {
        if (out == null) {
            pending.add(message);
            return;
        }
        out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The request heads the SDK opened its connections with. */
    public List<String> heads() {
        return heads;
    }

    /** The frames received so far. */
    public List<String> frames() {
        return frames;
    }

    /** Drops the SDK's connection. */
    public synchronized void disconnect() throws IOException {
        if (connection != null) {
            connection.close();
        }
    }

    /** Stops taking connections and drops the SDK's. */
    public void stop() throws IOException {
        server.close();
        disconnect();
    }

    private void serve(Socket socket) throws IOException {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder head = new StringBuilder();
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                head.append(line).append('\n');
            }
            heads.add(head.toString());
            synchronized (this) {
                connection = socket;
                out = socket.getOutputStream();
                for (String message : pending) {
                    send(message);
                }
                pending.clear();
            }
            for (String line; (line = in.readLine()) != null; ) {
                frames.add(line);
            }
        } finally {
            synchronized (this) {
                out = null;
            }
            socket.close();
        }
    }
}
