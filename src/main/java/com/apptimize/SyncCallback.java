/*
 * Control surface of the event pipeline: stopping, pausing and resuming its worker, setting the
 * user id, queueing events with a SyncMode, and taking upload results. synchronize and
 * releaseBuffered work as a pair, with events held back between the two calls.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The event pipeline behind {@link SyncManager}.
 */
interface SyncCallback {
    void stop();

    boolean isStopped();

    void pauseWorker();

    void resumeWorker();

    void setIdentifier(String id);

    void addEvent(AbstractBuilder<?, ?> builder, SyncMode mode);

    void onUploadComplete(List<JSONObject> events, HttpURLConnection connection);

    /** Holds the events back from now on, until {@link #releaseBuffered} says which sources to keep. */
    void synchronize();

    void releaseBuffered(Set<SourceType> sources);
}
