/*
 * execute opens a connection to the request's URL with 15-second connect and read timeouts, writes
 * the payload as UTF-8 when one is set, and reads the reply through the request's own parse
 * method. The callback receives onConnected before the body is read. It then receives onResponse
 * with the parsed result, or onFailure on any IOException, and onComplete last in every case.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Sends requests to the SDK's server over HTTP, on the calling thread, and tells each request's callback how it went.
 */
class ApiClient {
    static final String tag = ApiClient.class.getSimpleName();
    static int requestCount = 0;

    final String endpoint;
    final Random random = new Random();
    final JsonBodyReader jsonReader = new JsonBodyReader();

    ApiClient(String endpoint) {
        this.endpoint = endpoint;
    }

    <T> void execute(ApiRequest<T> request) {
        HttpCallback<T> callback = request.callback;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.setRequestMethod(request.method);
            // A null payload leaves output off, so no body is sent.
            if (request.payload != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(request.payload.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            callback.onConnected(connection);
            // An HTTP error status makes getInputStream throw an IOException, so such replies
            // reach onFailure and never onResponse.
            InputStream in = connection.getInputStream();
            T result;
            try {
                result = request.parse(in);
            } finally {
                in.close();
            }
            callback.onResponse(result, connection);
        } catch (IOException e) {
            Logger.warn(tag, "Request to " + request.url + " failed", e);
            callback.onFailure();
        } finally {
            callback.onComplete();
        }
    }
}
