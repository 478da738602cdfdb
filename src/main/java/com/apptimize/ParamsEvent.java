/*
 * An event built from a ParamsBuilder. The constructor copies the key and the source, converts the
 * params to JSON once, and writeTo emits all three.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Records an app event: its name, where it came from and its properties. */
class ParamsEvent extends EventRecord {
    private final String key;
    private final SourceType source;
    private final JSONObject params;

    protected ParamsEvent(ParamsBuilder<?> builder) {
        super(builder);
        key = builder.getKey();
        source = builder.getCategory();
        params = builder.getParams() == null ? null : JsonUtil.toJson(builder.getParams());
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("key", key);
        // A null source or a null params map removes its key, because put with null deletes the
        // mapping.
        json.put("source", source == null ? null : source.getKey());
        json.put("params", params);
    }
}
