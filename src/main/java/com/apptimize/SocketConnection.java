/*
 * Speaks HTTP/1.1 over a raw socket for a long-lived exchange. The constructor only captures the
 * request. start queues the opening on a single-thread writer, which connects, writes the request
 * head and body, and starts a reader thread. Later send calls queue frame writes behind it, and
 * close queues the socket close, all in submission order. The socket field, set under lock, is
 * what the reader checks to decide whether an error is still reported.
 */
package com.apptimize;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP request over a socket that stays open, opened by {@link #start()} once the listeners are set: the request
 * goes out once connected, and frames written later follow it on the same socket; the writes run in order on the
 * connection's own thread. What the server sends back is read on another thread of the connection, one frame a line,
 * and handed to the frame listener.
 */
class SocketConnection implements Response {
    static final String TAG = SocketConnection.class.getSimpleName();

    final Object lock = new Object();
    /**
     * Stays null until open has connected; read compares it with its own socket before reporting
     * an error.
     */
    Socket socket;
    ErrorListener errorListener;
    FrameListener frameListener;
    /**
     * One thread runs the opener, the frame writes and the close strictly in the order they were
     * submitted.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final LabeledRunnable opener;

    SocketConnection(final URI uri, final RequestBody body, final List<Pair<String, String>> headers) {
        opener = new LabeledRunnable() {
            public void run() {
                open(uri, body, headers);
            }
        };
    }

    void start() {
        writer.execute(opener);
    }

    private void open(URI uri, RequestBody body, List<Pair<String, String>> headers) {
        try {
            Socket opened = new Socket(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
            StringBuilder head = new StringBuilder(body == null ? "GET " : "POST ")
                    .append(uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                    .append(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
                    .append(" HTTP/1.1\r\nHost: ").append(uri.getAuthority()).append("\r\n");
            if (headers != null) {
                for (Pair<String, String> header : headers) {
                    head.append(header.first).append(": ").append(header.second).append("\r\n");
                }
            }
            if (body != null) {
                // Content-Length is the byte length of body.content, matching the bytes written
                // after the blank line.
                head.append("Content-Length: ").append(body.content.length).append("\r\n");
            }
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            // The blank line ends the head; the head is encoded as UTF-8 and joined with the body
            // into one buffer.
            request.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (body != null) {
                request.write(body.content);
            }
            // The field is set before the request is written and before the reader starts, so the
            // reader's comparison finds its own socket.
            synchronized (lock) {
                socket = opened;
            }
            // Runs the write directly inside the opener task, so the request goes out before any
            // frame queued later by send.
            new FrameWriteRunnable(this, request.toByteArray()).run();
            // Reading blocks on readLine, so it gets its own thread and leaves the writer free for
            // frames.
            new Thread(new LabeledRunnable() {
                public void run() {
                    read(opened);
                }
            }, TAG).start();
        } catch (IOException | RuntimeException e) {
            Logger.warn(TAG, "Cannot connect to " + uri, e);
            // Any failure while connecting or writing the request goes to errorListener, and no
            // reader is started.
            errorListener.onError(e);
        }
    }

    private void read(Socket opened) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(opened.getInputStream(), StandardCharsets.UTF_8));
            // Every line from the start of the stream is passed on without its line ending, the
            // status and header lines of the reply included.
            for (String line; (line = in.readLine()) != null; ) {
                frameListener.onFrame(line);
            }
            // End of stream is turned into an EOFException, so a closed connection reaches
            // errorListener the same way a failed read does.
            throw new EOFException();
        } catch (IOException | RuntimeException e) {
            // The error is reported only while the field still holds this reader's socket; if it
            // now holds anything else, the error is dropped.
            if (socket == opened) {
                errorListener.onError(e);
            }
        }
    }

    @Override
    public void send(byte[] frame) {
        writer.execute(new FrameWriteRunnable(this, frame));
    }

    @Override
    public void close() {
        // The close runs after the writes already queued. shutdown lets those finish but rejects
        // new tasks, so a send after close throws RejectedExecutionException.
        writer.execute(new SocketCloseRunnable(this));
        writer.shutdown();
    }
}
