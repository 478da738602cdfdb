/*
 * Base class for a single-value server exchange: a subclass names the request, builds its body and
 * parses the reply. fetch runs the exchange on the calling thread, and onResponse records the
 * parsed value and the time it arrived, then asks the AttributeStore to save soon. reload reads
 * the stored value back through the same store.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named exchange of JSON with the SDK's server. The value that the server last answered with is kept in the
 * SDK's storage under the request's name, and read back by {@link #reload()}.
 */
public abstract class RequestBase<T> implements ChangeCallback, HttpCallback<JSONObject> {
    static final String tag = RequestBase.class.getSimpleName();

    protected final ConfigHolder context;
    private final String prefix;
    private final AttributeStore store;
    volatile T value;
    volatile long receivedAt;
    /**
     * Reset at the start of each fetch and set only by a reply that parsed; it is not volatile.
     */
    private boolean answered;

    protected RequestBase(DataStore dataStore, ConfigHolder context, String prefix) {
        this.context = context;
        this.prefix = prefix;
        this.store = new AttributeStore(this, dataStore, context);
        // Registers a StoredReply with the JSON serializer so the store's load and save have a
        // handler for this request.
        store.register(AttributeStore.jsonSerializer, new StoredReply(this));
    }

    protected abstract String getRequestName();

    protected abstract JSONObject toJsonBody(T value) throws JSONException;

    /**
     * Anything this throws is caught in onResponse and logged, and the previous value is kept.
     */
    protected abstract T parseResponse(JSONObject jsonObject);

    /**
     * Asks the server at the prefix for its value, on the calling thread. Returns the new value, which is kept, or
     * null when the exchange failed.
     */
    synchronized T fetch(ApiClient client) {
        // Cleared first, so a reply to an earlier fetch cannot make this fetch look answered.
        answered = false;
        JsonApiRequest request = new JsonApiRequest(client, prefix, null);
        request.callback = this;
        client.execute(request);
        // Null when no parsed reply arrived before execute returned, even though an older value
        // may still be held.
        return answered ? value : null;
    }

    @Override
    public void onResponse(JSONObject result, HttpURLConnection connection) {
        try {
            // value is only overwritten when parsing succeeds; on an exception, receivedAt and the
            // answered flag also stay unchanged.
            value = parseResponse(result);
        } catch (Exception e) {
            Logger.warn(tag, "Unreadable reply to " + getRequestName(), e);
            return;
        }
        // Milliseconds since the epoch, taken after parsing.
        receivedAt = System.currentTimeMillis();
        answered = true;
        // Every good reply is queued for saving, which is what reload later reads.
        scheduleSave();
    }

    @Override
    public void onFailure() {
        Logger.info(tag, "No reply to " + getRequestName());
    }

    @Override
    public void onConnected(HttpURLConnection connection) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void reload() {
        store.load();
    }

    @Override
    public void scheduleSave() {
        store.saveSoon();
    }

    @Override
    public void notifyChanged() {
    }
}
