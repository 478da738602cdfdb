/*
 * A JSON object holding one array: the text description of every action the tracker's root
 * collects, in order, fixed when the snapshot is constructed.
 */
package com.apptimize;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The changes that the matched rules make to a view, for the editor.
 */
class ViewSnapshot extends JSONObject {
    ViewSnapshot(ViewTracker tracker, View view) throws JSONException {
        JSONArray changes = new JSONArray();
        for (ValueChange change : tracker.getRoot().collectActions()) {
            changes.put(change.getDescription());
        }
        put("", changes);
    }
}
