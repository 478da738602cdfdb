/*
 * Captures an uploader, the events that were sent and the connection, so that handleUploadComplete
 * can run later on whatever executor runs this task; run hands the three over unchanged.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/** Handles the server's reply to an upload on the uploader's worker. */
class UploadCompleteTask extends LabeledRunnable {
    final EventUploader uploader;
    final List<JSONObject> events;
    final HttpURLConnection connection;

    UploadCompleteTask(EventUploader uploader, List<JSONObject> events, HttpURLConnection connection) {
        this.uploader = uploader;
        this.events = events;
        this.connection = connection;
    }

    @Override
    public void run() {
        uploader.handleUploadComplete(events, connection);
    }
}
