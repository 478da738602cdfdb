/*
 * The url, method and payload fields are filled in before the request is executed, and parse turns
 * the open reply stream into T. A null payload means no body is sent.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

/**
 * A request that an {@link ApiClient} sends: its URL, HTTP method and body, how its reply is read, and the
 * callback that hears how it went.
 */
abstract class ApiRequest<T> {
    final ApiClient client;
    HttpCallback<T> callback;
    String url;
    String payload;
    String method;

    ApiRequest(ApiClient client, HttpCallback<T> callback) {
        this.client = client;
        this.callback = callback;
    }

    abstract T parse(InputStream stream) throws IOException;
}
