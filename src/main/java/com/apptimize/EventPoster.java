/*
 * run checks SyncManager for pending events, loads them, sends them as one JSON array through the
 * ApiClient and names itself the request's callback. The loaded batch is held in a field between
 * run and the callbacks. onResponse hands it, with the connection, to SyncManager and hands the
 * reply to the CacheStore. onFailure only logs the batch's size, and onComplete drops it.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts the SDK's stored events to the server, on the SDK's worker, and hands each batch that the server answered
 * back to SyncManager, which removes it from storage; the reply's diagnostic device lists go to the CacheStore.
 * A batch that fails stays stored for the next run.
 */
class EventPoster extends LabeledRunnable implements HttpCallback<JSONObject> {
    static final String tag = EventPoster.class.getSimpleName();

    final ConfigHolder config;
    final ApiClient client;
    final String prefix;
    /**
     * The batch of the current request; run sets it, the callbacks read it, and onComplete clears
     * it.
     */
    private List<JSONObject> posting;

    EventPoster(ConfigHolder config, ApiClient client, String prefix) {
        this.config = config;
        this.client = client;
        this.prefix = prefix;
    }

    /** Runs the poster on the SDK's worker. */
    void schedule() {
        config.getManager().postToExecutor(this);
    }

    @Override
    public void run() {
        SyncManager syncManager = config.getSyncManager();
        // With nothing pending, no request is made.
        if (!syncManager.hasPendingEvents()) {
            return;
        }
        posting = syncManager.loadPendingEvents();
        // The whole batch goes as one array, in the order SyncManager loaded it.
        JsonApiRequest request = new JsonApiRequest(client, prefix, new JSONArray(posting).toString());
        request.callback = this;
        client.execute(request);
    }

    @Override
    public void onResponse(JSONObject result, HttpURLConnection connection) {
        // Passes the batch that was actually sent, not a fresh load, so events stored after run
        // are not included.
        config.getSyncManager().uploadEvents(posting, connection);
        config.getCacheStore().applyResponse(result);
    }

    @Override
    public void onFailure() {
        Logger.info(tag, posting.size() + " events stay stored");
    }

    @Override
    public void onConnected(HttpURLConnection connection) {
    }

    @Override
    public void onComplete() {
        // Clears the batch so it isn't held after the request ends.
        posting = null;
    }
}
