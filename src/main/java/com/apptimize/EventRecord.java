/*
 * Copies every common field from the builder at construction through AbstractBuilder's static
 * readers, so the record stays fixed even if the builder changes later. toJson writes those fields
 * under fixed keys and then calls writeTo for the subclass's own fields. The static read methods
 * pull single fields back out of stored JSON.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event as it is stored and uploaded: the fields that every builder sets, then those of its kind.
 * Its id is its sequence number, which is also its row's key in the database.
 */
public abstract class EventRecord {
    static int flag = 0;

    private static final String TYPE = "type";
    private static final String NAME = "name";
    private static final String START_TIME = "startTime";
    private static final String END_TIME = "endTime";
    private static final String DURATION = "duration";
    private static final String DELAY = "delay";
    private static final String TIMEOUT = "timeout";
    private static final String EXTRAS = "extras";
    private static final String IDENTIFIER = "identifier";
    private static final String SEQUENCE_NUMBER = "sequenceNumber";
    private static final String TIMESTAMP = "timestamp";

    /**
     * The sequence number; toJson writes it as sequenceNumber and readSequenceNumber reads it
     * back.
     */
    final long id;
    private final EventType type;
    private final String name;
    private final long startTime;
    private final long endTime;
    private final long duration;
    private final long delay;
    private final long timeout;
    private final Map<String, Object> extras;
    private final String identifier;
    private final long timestamp;

    protected EventRecord(AbstractBuilder<?, ?> builder) {
        id = AbstractBuilder.sequenceNumberOf(builder);
        type = AbstractBuilder.eventTypeOf(builder);
        name = AbstractBuilder.nameOf(builder);
        startTime = AbstractBuilder.startTimeOf(builder);
        endTime = AbstractBuilder.endTimeOf(builder);
        duration = AbstractBuilder.durationOf(builder);
        delay = AbstractBuilder.delayOf(builder);
        timeout = AbstractBuilder.timeoutOf(builder);
        extras = AbstractBuilder.extrasOf(builder);
        identifier = AbstractBuilder.identifierOf(builder);
        timestamp = AbstractBuilder.timestampOf(builder);
    }

    /**
     * The common fields are written first, so a subclass's writeTo can overwrite any of them under
     * the same key.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(SEQUENCE_NUMBER, id);
        // Stored as the constant's name, for example LOGGED_VALUE.
        json.put(TYPE, type.getName());
        json.put(NAME, name);
        json.put(START_TIME, startTime);
        json.put(END_TIME, endTime);
        json.put(DURATION, duration);
        json.put(DELAY, delay);
        json.put(TIMEOUT, timeout);
        // No extras means no extras key; readExtras turns that back into an empty map.
        if (extras != null) {
            json.put(EXTRAS, JsonUtil.toJson(extras));
        }
        // With org.json, putting a null identifier or name removes the key instead of storing
        // null, and readIdentifier then reads it back as null.
        json.put(IDENTIFIER, identifier);
        json.put(TIMESTAMP, timestamp);
        writeTo(json);
        return json;
    }

    /** Adds the fields of this kind of event. */
    protected void writeTo(JSONObject json) throws JSONException {
    }

    /**
     * Throws JSONException when the key is missing or its value is not a number.
     */
    static long readSequenceNumber(JSONObject json) throws JSONException {
        return json.getLong(SEQUENCE_NUMBER);
    }

    static long readTimestamp(JSONObject json) throws JSONException {
        return json.getLong(TIMESTAMP);
    }

    static Map<String, Object> readExtras(JSONObject json) throws JSONException {
        JSONObject extras = json.optJSONObject(EXTRAS);
        // A missing or non-object extras value gives a new empty map, never null.
        return extras == null ? new HashMap<String, Object>() : JsonUtil.toMap(extras);
    }

    static String readIdentifier(JSONObject json) {
        // Returns null, not an empty string, when the key is absent.
        return json.optString(IDENTIFIER, null);
    }
}
