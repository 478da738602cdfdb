/*
 * One callback, carrying the failure that stopped the write or close.
 */
package com.apptimize;

/**
 * Told when writing to or closing a {@link SocketConnection} fails.
 */
interface ErrorListener {
    void onError(Exception e);
}
