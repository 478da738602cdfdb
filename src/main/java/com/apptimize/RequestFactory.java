package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class RequestFactory implements HttpClient
{
    final ConfigHolder holder;

    RequestFactory(ConfigHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public Response send(URI uri, RequestBody body, List<Pair<String, String>> headers)
    {
        return new SocketConnection(uri, body, headers);
    }
}
