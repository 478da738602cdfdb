/*
 * Callback that receives each line of text read from the socket connection.
 */
package com.apptimize;

/**
 * Hears each frame (one line of text) that the server sends on a {@link SocketConnection}.
 */
interface FrameListener {
    void onFrame(String frame);
}
