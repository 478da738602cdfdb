/*
 * Storage adapter for a RequestBase's value, keyed by the request's name. apply parses stored JSON
 * into request.value, getValue turns request.value back into a JSON body, and shouldClear asks for
 * removal whenever the value is null.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the value that a {@link RequestBase} keeps in storage.
 */
class StoredReply implements ValueReader<JSONObject> {
    final RequestBase request;

    StoredReply(RequestBase request) {
        this.request = request;
    }

    @Override
    public String getKey() {
        return request.getRequestName();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void apply(JSONObject stored) {
        try {
            // A null stored value sets request.value to null. A parse failure only logs a warning
            // and leaves request.value as it was.
            request.value = stored == null ? null : request.parseResponse(stored);
        } catch (Exception e) {
            Logger.warn(RequestBase.tag, "Unreadable stored " + getKey(), e);
        }
    }

    @Override
    public boolean shouldClear() {
        return request.value == null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public JSONObject getValue() throws JSONException {
        return request.toJsonBody(request.value);
    }
}
