/*
 * An event that holds the list of property bags taken from a PathBuilder.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Records a list of datapoints. */
class PathEvent extends EventRecord {
    private final List<PropertyBag> path;

    protected PathEvent(PathBuilder<?> builder) {
        super(builder);
        path = PathBuilder.getPath(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        // When there is no path, no "path" key is written at all.
        if (path != null) {
            json.put("path", PropertyBag.toJsonArray(path));
        }
    }
}
