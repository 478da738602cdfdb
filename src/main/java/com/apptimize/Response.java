/*
 * Callers write frames with send and end the exchange with close.
 */
package com.apptimize;

/**
 * An open exchange with a server, returned by {@link HttpClient#send}: frames are written to it until it is closed.
 */
public interface Response {
    void send(byte[] frame);

    void close();
}
