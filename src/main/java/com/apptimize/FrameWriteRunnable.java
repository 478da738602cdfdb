/*
 * Writes one byte frame to the connection's socket and flushes it while holding the connection's
 * lock, so frames from different tasks do not interleave. If the socket is already null, the frame
 * is dropped silently. IO and runtime failures are passed to the connection's error listener
 * instead of escaping the task.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;

class FrameWriteRunnable extends LabeledRunnable {
    final SocketConnection socketConnection;
    final byte[] frame;
    FrameWriteRunnable(SocketConnection socketConnection, byte[] frame) {
        super();
        this.socketConnection = socketConnection;
        this.frame = frame;
     }
    public void run() {
        try {
            synchronized (socketConnection.lock) {
                OutputStream outputStream;
                if (socketConnection.socket == null) {
                    return;
                }
                outputStream = socketConnection.socket.getOutputStream();
                outputStream.write(frame);
                outputStream.flush();
            }
        }
        catch (IOException e) {
            socketConnection.errorListener.onError(e);
            return;
        }
        catch (RuntimeException e) {
            socketConnection.errorListener.onError(e);
        }
     }
 }
