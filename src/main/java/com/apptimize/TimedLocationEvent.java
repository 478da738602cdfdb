/*
 * An EventRecord of type TIMED_LOCATION that holds a timestamp and an optional TimingRecord, both
 * taken from its builder. When serialised, it always writes the timestamp and adds the location's
 * own JSON under a fixed key only when the location passes its checks.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class TimedLocationEvent extends EventRecord {

    private final static String locationKey = decode("");
    private final long timestamp;
    private final TimingRecord location;

    public static TimedBuilder<?> create() {
        // The returned builder is already tagged TIMED_LOCATION.
        return new ExtraBuilderImpl(EventType.TIMED_LOCATION);
    }

    protected TimedLocationEvent(TimedBuilder<?> builder)
    {
        // The base record is built from the same builder before the timestamp and location are
        // read.
        super(builder);
        timestamp = TimedBuilder.timestampOf(builder);
        location = TimedBuilder.locationOf(builder);
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException
    {
        // Written on every call, whatever location holds.
        json.put("", timestamp);

        // location may be null; it is only written when it is well-formed.
        if (location != null
                && location.getSecondValue() != -1
                && location.getThirdValue() != -1) {
            // If either the second or third value is -1 the entry is skipped: second -1 with third
            // 5 writes only the timestamp.
            json.put(locationKey, location.toJson());
        }
    }

    // Decodes an obfuscated string constant
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys, cycling by index mod 5, and the result is
        // interned.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

}
