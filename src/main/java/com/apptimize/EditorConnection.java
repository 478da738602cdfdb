/*
 * Keeps at most one socket to the editor server open while running. start() sets the running flag
 * and opens a connection. Errors and unparsable frames tear it down through reconnectLater(), and
 * a Timer task brings it back after the delay. The monitor guards changes of state, while the
 * volatile activeConnection lets isConnected() read without locking.
 */
package com.apptimize;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The editor session's link to the remote editor: opens the connection, sends the session's messages as frames (one
 * JSON message a line), hands the editor's messages to the session, and after an error or a bad message drops the
 * connection and opens a new one a while later.
 */
class EditorConnection implements ErrorListener, FrameListener {
    static final String logTag = EditorConnection.class.getSimpleName();
    /**
     * Five seconds, in milliseconds, between dropping a connection and the next attempt.
     */
    static final long RECONNECT_DELAY = 5000L;

    private final String server;
    private final HttpClient client;
    private final EditorLinkListener listener;
    private final ConfigHolder config;
    volatile SocketConnection activeConnection;
    private Timer timer;
    private boolean running = false;

    EditorConnection(String server, HttpClient client, EditorLinkListener listener, ConfigHolder config) {
        this.server = server;
        this.client = client;
        this.listener = listener;
        this.config = config;
    }

    /** Connects, and keeps connecting after errors until {@link #stop()}. */
    synchronized void start() {
        if (!running) {
            running = true;
            reconnect();
        }
    }

    synchronized void reconnect() {
        // Does nothing after stop() or while a connection is already open, so repeated calls can't
        // open a second socket.
        if (!running || activeConnection != null) {
            return;
        }
        SocketConnection connection = (SocketConnection) client.send(URI.create(server), null, null);
        // Listeners are attached before start() so callbacks from the new connection reach this
        // object.
        connection.errorListener = this;
        connection.frameListener = this;
        connection.start();
        activeConnection = connection;
        listener.onConnected();
    }

    /** Disconnects for good. */
    synchronized void stop() {
        running = false;
        // The Timer is dropped as well as cancelled, because a cancelled java.util.Timer can't
        // take new tasks; reconnectLater() makes a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        close();
    }

    /** Drops the connection and reconnects after a while. */
    synchronized void reconnectLater() {
        // close() returns true only for the first caller after a connection opened. Two errors
        // from the same connection therefore schedule one retry, not two.
        if (close() && running) {
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new ReconnectTask(this), RECONNECT_DELAY);
        }
    }

    /** Closes the connection, if there is one: messages go nowhere until the next connects. */
    private boolean close() {
        SocketConnection connection = activeConnection;
        // Cleared before closing, so send() and isConnected() stop using the connection at once.
        activeConnection = null;
        if (connection != null) {
            connection.close();
        }
        return connection != null;
    }

    synchronized void send(JSONObject message) {
        SocketConnection connection = activeConnection;
        if (connection != null) {
            // Each message is one UTF-8 line ended by a newline. With no connection the message is
            // dropped, not queued.
            connection.send((message.toString() + '\n').getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Whether a connection is open. */
    boolean isConnected() {
        SocketConnection connection = activeConnection;
        return connection != null && connection.socket != null;
    }

    String getServer() {
        return server;
    }

    @Override
    public void onError(Exception e) {
        Logger.debug(logTag, String.valueOf(e));
        reconnectLater();
    }

    @Override
    public void onFrame(String frame) {
        try {
            listener.onMessage(new JSONObject(frame));
        } catch (JSONException e) {
            Logger.debug(logTag, String.valueOf(e));
            reconnectLater();
        }
    }
}
