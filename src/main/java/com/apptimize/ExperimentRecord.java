/*
 * Holds one experiment's settings in final fields. fromJson builds a record from server JSON,
 * converting the start time through the ConfigHolder's clock. serialize and toJson write the
 * record back out as JSON. The with methods return modified copies rather than changing the
 * receiver.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentRecord {
    private static final String TAG = ExperimentRecord.class.getSimpleName();
    /**
     * Decoded once at class load; index 0 is a log prefix and the other indexes are read as JSON
     * keys.
     */
    private static final String[] keys = decodeAll(
        new String[] {
        "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", ""
            }
    );

    private final String name;
    private final String label;
    private final String token;
    private final long startTime;
    private final long endTime;
    private final RolloutRule condition;
    private final Set<Long> groupIds;
    private final Set<Long> excludedIds;
    private final String kind;
    private final Boolean forced;

    public ExperimentRecord(String name, String label, String token, long startTime, long endTime, RolloutRule condition, Set<Long> groupIds, Set<Long> excludedIds, String kind, Boolean forced) {
        this.name = name;
        this.label = label;
        this.token = token;
        this.startTime = startTime;
        this.endTime = endTime;
        this.condition = condition;
        this.groupIds = groupIds;
        this.excludedIds = excludedIds;
        this.kind = kind;
        this.forced = forced;
    }

    /** Removes the repeating five-value XOR mask from each string constant. */
    private static String[] decodeAll(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // Same cycling scheme as in BindingRegistry but with its own five masks; for
                // example, position 3 of a string uses 19.
                switch (pos % 5) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    public static ExperimentRecord fromJson(JSONObject jsonObject, ConfigHolder sdkContext) throws JSONException {
        int mode = ParseFlags.mode;
        String token = null;
        // The token stays null unless both the has and isNull checks pass; serialize later writes
        // a null token as JSONObject.NULL.
        if (jsonObject.has(keys[10]) && !jsonObject.isNull(keys[20])) {
            token = jsonObject.getString(keys[17]);
            if (mode != 0) {
                token = null;
            }
        }

        // optLong returns 0 for a missing or non-numeric field, so an absent forced time takes the
        // else branch, and an absent start becomes 0 before adjustment.
        long forcedTime = jsonObject.optLong(keys[14]);
        long start = jsonObject.optLong(keys[21]);
        long clientStart = start;
        // With a non-zero forced time the start becomes the clock's current server time and the
        // sent start is ignored; otherwise the sent start goes through adjustTime together with a
        // second field from the same object.
        if (forcedTime != 0) {
            clientStart = sdkContext.getClock().serverTime();
            if (mode != 0) {
                clientStart = sdkContext.getClock().adjustTime(clientStart, jsonObject.optLong(keys[22]));
            }
        } else {
            clientStart = sdkContext.getClock().adjustTime(clientStart, jsonObject.optLong(keys[22]));
        }
        RolloutRule condition = null;
        // The condition is parsed only when its key is present; otherwise it stays null and
        // serialize omits it.
        if (jsonObject.has(keys[15])) {
            condition = RolloutRule.fromJson(jsonObject.getJSONObject(keys[19]), sdkContext);
        }

        // The end time is the clock's currentElapsed at parse time, not a value from the JSON. A
        // missing name makes getString throw JSONException to the caller, kind falls back to a
        // fixed key string, and forced is always false for parsed records.
        return new ExperimentRecord(jsonObject.getString(keys[13]), jsonObject.optString(keys[18]), token, clientStart, sdkContext.getClock().currentElapsed(), condition, parseIdSet(jsonObject, keys[11]), parseIdSet(jsonObject, keys[23]), jsonObject.optString(keys[16], keys[12]), false);
    }

    /**
     * Only this copy marks the record as forced; it shares the id sets with the receiver.
     */
    public ExperimentRecord withTimes(long start, long end) {
        return new ExperimentRecord(
                name,
                label,
                token,
                start,
                end,
                condition,
                groupIds,
                excludedIds,
                kind,
                true);
    }

    /**
     * Both sets are copied, so later changes to the argument or to the receiver's groupIds do not
     * reach the new record; forced resets to false.
     */
    public ExperimentRecord withExcludedIds(Set<Long> excludedIds) {
        return new ExperimentRecord(
                name,
                label,
                token,
                startTime,
                endTime,
                condition,
                /* fresh copies of both sets */
                new HashSet<Long>(groupIds),
                new HashSet<Long>(excludedIds),
                kind,
                false);
    }

    /**
     * Shares the receiver's id sets and resets forced to false.
     */
    public ExperimentRecord withCondition(RolloutRule condition) {
        return new ExperimentRecord(
                name,
                label,
                token,
                startTime,
                endTime,
                condition,
                groupIds,
                excludedIds,
                kind,
                false);
    }

    public JSONObject toJson() throws JSONException {
        return serialize(true);
    }

    /**
     * Passing false leaves the condition out, while toJson passes true; forced is not written in
     * either case.
     */
    public JSONObject serialize(boolean includeCondition) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(keys[7], name);
        jsonObject.put(keys[3], label);
        // org.json drops a key that is put with a null value, so JSONObject.NULL keeps the token
        // key present with an explicit null.
        jsonObject.put(keys[8], token == null ? JSONObject.NULL : token);
        jsonObject.put(keys[1], startTime);
        jsonObject.put(keys[4], endTime);
        if (includeCondition) {
            if (condition != null) jsonObject.put(keys[9], condition.toJson());
        }
        // Array order follows the sets' iteration order, which is unspecified for the HashSets
        // built by fromJson and withExcludedIds.
        jsonObject.put(keys[2], new JSONArray(groupIds));
        jsonObject.put(keys[6], new JSONArray(excludedIds));
        jsonObject.put(keys[5], kind);

        return jsonObject;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getToken() {
        return token;
    }

    public long getStartTime() {
        return startTime;
    }

    public RolloutRule getCondition() {
        return condition;
    }

    /**
     * Returns the stored set itself, so changes made through it also show in copies made by
     * withTimes and withCondition.
     */
    public Set<Long> getGroupIds() {
        return groupIds;
    }

    public Set<Long> getExcludedIds() {
        return excludedIds;
    }

    public String getKind() {
        return kind;
    }

    public Boolean getForced() {
        return forced;
    }

    /**
     * A missing or non-array field yields an empty set.
     */
    private static Set<Long> parseIdSet(JSONObject json, String key) {
        int mode = ParseFlags.mode;
        try {
            final Set<Long> ids = new HashSet<Long>();
            final JSONArray jsonArray = json.optJSONArray(key);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    ids.add(jsonArray.getLong(i));
                    if (mode != 0) {
                        break;
                    }
                }
            }
            return ids;
        } catch (JSONException e) {
            // One element that cannot be read as a long discards the whole set: [3, "x"] gives an
            // empty set, not {3}.
            Logger.error(TAG, (keys[0] + e.toString()));
            return new HashSet<Long>();
        }
    }
}
