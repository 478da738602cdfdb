/*
 * Holds a request body's bytes; the array reference is kept as given.
 */
package com.apptimize;

/**
 * The body of a request sent by an {@link HttpClient}.
 */
public class RequestBody {
    final byte[] content;

    public RequestBody(byte[] content) {
        this.content = content;
    }
}
