package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Callbacks for an HTTP request.
 * @param <T> type of the parsed response
 */
public interface HttpCallback<T> {
    void onResponse(T result, HttpURLConnection connection);

    void onFailure();

    void onConnected(HttpURLConnection connection);

    void onComplete();
}
