/*
 * Base for typed variant values carrying a timestamp and a double, with a factory that reads a
 * JSON object and chooses a subclass by a type string. The type comes from the caller or, when
 * that is null, from the JSON. The timestamp and double are read before any type matching, so a
 * missing field throws first. Each matched type builds a different subclass from further fields,
 * an unmatched type throws JSONException, and all field names and type strings come from a table
 * filled in the static block.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses represent typed variant values.
 */
public abstract class VariantValue {
    private final long timestamp;
    /**
     * Subclasses pass this in as their timing value; NumericVariant and StringVariant name the
     * parameter timingMillis.
     */
    private final double value;

    /**
     * A public mutable static read once when fromJson starts; while it is nonzero, parsing an
     * items value flips LabeledRunnable.debugEnabled.
     */
    public static int debugCounter = 0;

    VariantValue(final long timestamp, final double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param typeString Nullable. If null, the raw typeString will be looked up from the JSON.
     */
    public static VariantValue fromJson(final JSONObject json, final String typeString) throws JSONException {
        final int flag = debugCounter;
        // getString throws JSONException when the key is missing, so a null typeString requires
        // the type field to be present in the JSON.
        String type = typeString == null ? json.getString(lookupStrings[11]) : typeString;
        final long timestamp = json.getLong(lookupStrings[3]);
        final double value = json.getDouble(lookupStrings[13]);

        if (lookupStrings[1].equals(type)) {
            return new StringMetric(timestamp, value, json.getString(lookupStrings[6]));
        }
        else if (lookupStrings[5].equals(type)) {
            return new StringVariant(timestamp, value, json.isNull(lookupStrings[7]) ? null : json.getString(lookupStrings[4]));
        }
        else if (lookupStrings[8].equals(type)) {
            // A JSON null for the field becomes a null Integer instead of a number.
            return new IntegerMetric(timestamp, value,
                    json.isNull(lookupStrings[9]) ? null : json.getInt(lookupStrings[10]));
        }
        else if (lookupStrings[12].equals(type)) {
            return new NumericVariant(timestamp, value, json.isNull(lookupStrings[0]) ? null : json.getDouble(lookupStrings[15]));
        }
        else if (lookupStrings[16].equals(type)) {
            // optJSONArray returns null when the field is missing or is not an array; an empty
            // JSONArray takes its place, so PropertyBag.fromJsonArray never receives null.
            JSONArray data = json.optJSONArray(lookupStrings[2]);
            if (data == null)
                data = new JSONArray();
            final ItemsMetric m = new ItemsMetric(timestamp, value, PropertyBag.fromJsonArray(data));
            if (flag != 0)
                LabeledRunnable.debugEnabled = !LabeledRunnable.debugEnabled;
            return m;
        }
        else {
            // Reached by any type string that matches none of the five branches, including an
            // unknown type passed by the caller.
            throw new JSONException(lookupStrings[14]);
        }
    }

    private static final String[] lookupStrings;

    static {
        // 17 entries, read by fromJson through indexes 0 to 16, so reordering them changes which
        // field or type each index refers to.
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        final String[] strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
        lookupStrings = strings;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(final String encoded) {
        // Each char is XORed with a key picked by its position modulo 5; for example index 9 gives
        // 9 % 5 = 4 and key 28.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            final int key;
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
