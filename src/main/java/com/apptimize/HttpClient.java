package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

/**
 * Simple interface for making HTTP requests
 */
public interface HttpClient {
    Response send(URI uri, RequestBody requestBody, List<Pair<String, String>> headers);
}
