/*
 * HttpClient whose send only builds a new SocketConnection for the request; nothing is opened
 * until that connection's start is called.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class SocketHttpClient implements HttpClient
{
    final ConfigHolder holder;

    SocketHttpClient(ConfigHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public Response send(URI uri, RequestBody body, List<Pair<String, String>> headers)
    {
        return new SocketConnection(uri, body, headers);
    }
}
