/*
 * Holds one immutable configuration state (a root record, experiment and override values, visual
 * rules, active and archived ids, tags, user id, tracking flag, timestamps and a revision) and
 * moves it to and from JSON. Copy-style methods build a new snapshot with a changed root or
 * condition, and each new snapshot copies its collections again. The root's condition, when it is
 * a ConfigRegistry, is the registry from which active ids are resolved into entries.
 * notifyUnenrollments compares two snapshots through that registry and the override values,
 * reporting left and entered experiments to a listener. JSON field names come from a table decoded
 * once at class load.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigSnapshot {
    /**
     * Simple name of this class, set in the static block.
     */
    public static final String className;
    /**
     * Table of JSON field names and log messages, indexed by position; toJson, fromJson and the
     * logging calls each pick entries by index.
     */
    private static final String[] keys;
    /**
     * Experiment values by name; findValue consults it only when overrides has no value.
     */
    private final Map<String, ConfigValue> experiments;
    /**
     * Override values by name, checked first by findValue; getActiveKeys matches registry items
     * against these values.
     */
    private final Map<String, ConfigValue> overrides;
    private final List<VisualRule> visualRules;
    private final Set<Long> activeIds;
    private final Set<Long> archivedIds;
    private final Set<String> tags;
    private final String userId;
    private final boolean trackingEnabled;
    /**
     * Root record whose condition may be the ConfigRegistry used by getDefinitions; never null
     * once construction succeeds.
     */
    private final ExperimentRecord rootSource;
    private final int revision;
    private final Map<String, Long> timestamps;

    static {
        // Each stored name is unmasked once here, so later lookups by index cost no decoding.
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        keys = decoded;
        className = ConfigSnapshot.class.getSimpleName();
    }

    // Reverses the XOR masking applied to the stored key strings.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int mask;
            // The mask depends on the character's position modulo five, so the five masks repeat
            // in a cycle along the string.
            switch (n % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 30;
                    break;
            }
            // XOR is its own inverse, so applying the same position-based masks again restores the
            // stored text.
            chars[n] = (char) (chars[n] ^ mask);
        }
        // Interning makes equal decoded names share one String instance.
        return new String(chars).intern();
    }

    /**
     * Returns a copy of this snapshot with the given root. The revision is
     * taken from the root's condition when one is present.
     */
    public ConfigSnapshot withRoot(ExperimentRecord root) {
        // The current revision is kept when the new root is null or has no condition.
        int newRevision = revision;
        if (root != null && root.getCondition() != null) {
            // The revision becomes the condition's type, so a snapshot built from a root with a
            // condition takes its revision from that condition rather than from this snapshot.
            newRevision = root.getCondition().getType();
        }
        return new ConfigSnapshot(
                root,
                experiments,
                overrides,
                timestamps,
                activeIds,
                archivedIds,
                tags,
                visualRules,
                userId,
                trackingEnabled,
                newRevision
        );
    }

    public ConfigSnapshot withCondition(RolloutRule condition) {
        // Only the root changes here: the revision is carried over unchanged, unlike withRoot. A
        // null root stays null, and the constructor then throws.
        ExperimentRecord root = rootSource;
        if (root != null) {
            root = root.withCondition(condition);
        }
        return new ConfigSnapshot(
                root,
                experiments,
                overrides,
                timestamps,
                activeIds,
                archivedIds,
                tags,
                visualRules,
                userId,
                trackingEnabled,
                revision
        );
    }

    /**
     * Every collection argument must be non-null. The root must also be non-null, or a
     * NullPointerException is thrown after the copies and the log call.
     */
    public ConfigSnapshot(ExperimentRecord root,
                          Map<String, ConfigValue> experiments,
                          Map<String, ConfigValue> overrides,
                          Map<String, Long> timestamps,
                          Set<Long> activeIds,
                          Set<Long> archivedIds,
                          Set<String> tags,
                          List<VisualRule> visualRules,
                          String userId,
                          boolean trackingEnabled,
                          int revision) {
        //Avoid referencing the same underlying lists but not
        //replicating the entirety of the values in those lists.
        this.rootSource = root;
        // Each collection is copied into a new hash map, hash set or array list and then wrapped
        // read-only. Later changes to the caller's collections do not reach the snapshot, and the
        // getters' results reject modification with UnsupportedOperationException.
        this.experiments = Collections.unmodifiableMap(new HashMap<>(experiments));
        this.overrides = Collections.unmodifiableMap(new HashMap<>(overrides));
        this.timestamps = Collections.unmodifiableMap(new HashMap<>(timestamps));
        this.activeIds = Collections.unmodifiableSet(new HashSet<>(activeIds));
        this.archivedIds = Collections.unmodifiableSet(new HashSet<>(archivedIds));
        this.tags = Collections.unmodifiableSet(new HashSet<>(tags));
        this.visualRules = Collections.unmodifiableList(new ArrayList<>(visualRules));
        this.userId = userId;
        this.trackingEnabled = trackingEnabled;
        // Logs the copied visual rules on every construction, including those from withRoot,
        // withCondition and fromJson.
        FileLogger.logList(keys[0], this.visualRules);
        // The copy constructors above already throw NullPointerException for a null collection.
        // This check is what rejects a null root; the revision field is assigned only when it
        // passes.
        if ((rootSource != null) && (experiments != null) && (overrides != null) && (timestamps != null) && (activeIds != null) && (tags != null)) {
            this.revision = revision;
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Logs a message on each call; the returned list is the read-only copy made in the
     * constructor.
     */
    public List<VisualRule> getVisualRules() {
        FileLogger.logMessage(keys[1]);
        return visualRules;
    }

    public int getRevision() {
        return revision;
    }

    public ExperimentRecord getRoot() {
        return rootSource;
    }

    public Map<String, ConfigValue> getExperiments() {
        return experiments;
    }

    public Map<String, ConfigValue> getOverrides() {
        return overrides;
    }

    public Set<String> getTags() {
        return tags;
    }

    public Map<String, Long> getTimestamps() {
        return timestamps;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * @return the value that the config sets under the given name, a winner's before an experiment's; null if none
     */
    public ConfigValue findValue(String name) {
        ConfigValue value = overrides.get(name);
        return value != null ? value : experiments.get(name);
    }

    public Set<Long> getActiveIds() {
        return activeIds;
    }

    public Set<Long> getArchivedIds() {
        return archivedIds;
    }

    /**
     * Compares two snapshots and reports to the listener why previously
     * enrolled experiments were left, and which experiments were newly
     * entered or changed variant.
     *
     * @param oldSnapshot The old snapshot to compare against
     * @param newSnapshot The new snapshot, to see what's different
     */
    public static void notifyUnenrollments(ConfigSnapshot oldSnapshot, ConfigSnapshot newSnapshot, EnrollmentListener listener) {
        // Without a listener nothing is computed or reported.
        if (listener == null) {
            return;
        }
        // A null old snapshot leaves no old ids, so every entry found in the new snapshot is
        // reported as entered.
        Set<Long> oldActiveIds = new HashSet<>();
        if (oldSnapshot != null) {
            oldActiveIds.addAll(oldSnapshot.getActiveIds());
        }
        Set<Long> newActiveIds = new HashSet<>();
        Set<Long> newVariantIds = new HashSet<>();
        // Ids of every entry in the new snapshot's registry; an old entry whose id is absent here
        // counts as stopped.
        Set<Long> possibleIds = new HashSet<>();
        if (newSnapshot != null) {
            newActiveIds.addAll(newSnapshot.getActiveIds());
            final ConfigRegistry registry = newSnapshot.getDefinitions();
            if (registry != null) {
                for (ConfigEntry entry : registry.getEntries()) {
                    possibleIds.add(entry.getId());
                }
            }
        }
        final List<ConfigEntry> oldExperiments;
        if (oldSnapshot != null) {
            oldExperiments = oldSnapshot.findExperiments(oldActiveIds);
        } else {
            oldExperiments = new ArrayList<>();
        }

        // Keys of registry elements whose items appear among the new snapshot's override values. A
        // null new snapshot gives no keys and no possible ids, so every old entry is reported
        // stopped.
        final Set<String> winnerKeys = (newSnapshot != null) ? newSnapshot.getActiveKeys() : new HashSet<String>();

        final List<ConfigEntry> newExperimentState;
        if (newSnapshot != null) {
            // Resolves the new active ids into registry entries; ids with no entry in the registry
            // are dropped.
            newExperimentState = newSnapshot.findExperiments(newActiveIds);
        } else {
            newExperimentState = new ArrayList<>();
        }

        //Entries that were in the old snapshot but not the new one
        Set<Long> oldIds = new HashSet<>(oldActiveIds);
        oldIds.removeAll(newActiveIds);

        // Ids of old entries that still resolve in the new snapshot.
        for (ConfigEntry entry : newExperimentState) {
            newVariantIds.add(entry.getId());
        }

        //First pass - report why previously enrolled experiments were left
        Set<Long> changedIds = new HashSet<>();
        Set<Long> processedIds = new HashSet<>();
        for (ConfigEntry entry : oldExperiments) {
            processedIds.add(entry.getId());
            // The checks run in a fixed order, so an entry whose key has a winner is reported as a
            // winner even when it was also stopped.
            if (winnerKeys.contains(entry.getKey())) {
                listener.onUnenrolled(entry, Apptimize.UnenrollmentReason.EXPERIMENT_WINNER_SELECTED);
            } else if (!possibleIds.contains(entry.getId())) {
                listener.onUnenrolled(entry, Apptimize.UnenrollmentReason.EXPERIMENT_STOPPED);
            } else if (newVariantIds.contains(entry.getId())) {
                if (!newActiveIds.contains(entry.getVariantId())) {
                    listener.onUnenrolled(entry, Apptimize.UnenrollmentReason.VARIANT_CHANGED);
                    changedIds.add(entry.getId());
                }
            } else {
                // Reached when the id is still in the registry but no longer resolves among the
                // new active ids.
                listener.onUnenrolled(entry, Apptimize.UnenrollmentReason.OTHER);
            }
        }

        //Second pass - report experiments that are new or whose variant changed
        Set<Long> experimentIds = new HashSet<>();
        // Ids of every experiment enrolled in the old snapshot, used to tell new enrollments from
        // continuing ones.
        for (ConfigEntry entry : oldExperiments) {
            experimentIds.add(entry.getId());
        }
        for (ConfigEntry entry : newExperimentState) {
            // An entry counts as entered when it was not in the old set, or when the first pass
            // saw its variant change. With old {1} and new {1, 2}, only entry 2 is reported unless
            // entry 1 changed variant.
            if (!experimentIds.contains(entry.getId()) || changedIds.contains(entry.getId())) {
                listener.onEnrolled(entry);
            }
        }
    }

    public ConfigRegistry getDefinitions() {
        ExperimentRecord root = getRoot();
        if (root == null) {
            return null;
        }
        RolloutRule cond = root.getCondition();
        // Only a condition that is a ConfigRegistry serves as the registry; any other condition,
        // or none, yields null.
        if (!(cond instanceof ConfigRegistry)) {
            return null;
        }
        return (ConfigRegistry) cond;
    }

    /**
     * Returns an empty list for null ids or a missing registry; ids the registry does not know are
     * skipped, so the result may be shorter than the input.
     */
    public List<ConfigEntry> findExperiments(Set<Long> experimentIds) {
        List<ConfigEntry> found = new ArrayList<>();
        if (experimentIds == null) {
            return found;
        }
        final ConfigRegistry registry = getDefinitions();
        if (registry == null) {
            return found;
        }
        // Follows the set's iteration order, which for a HashSet has no fixed relation to the id
        // values.
        for (Long id : experimentIds) {
            final ConfigEntry entry = registry.getEntry(id);
            if (entry != null) {
                found.add(entry);
            }
        }
        return found;
    }

    public Set<String> getActiveKeys() {
        Set<String> out = new HashSet<>();
        ConfigRegistry registry = getDefinitions();
        if (registry == null) {
            return out;
        }
        // Matching uses the values' equality through contains, so an element's key is added once
        // if any one of its items equals any override value.
        Collection<ConfigValue> activeValues = getOverrides().values();
        for (ConfigElement element : registry.getElements()) {
            if (element.getItems() != null) {
                for (VariantItem item : element.getItems()) {
                    if (activeValues.contains(item)) {
                        out.add(element.getKey());
                        // One matching item is enough for this element; the rest of its items are
                        // skipped.
                        break;
                    }
                }
            }
        }
        return out;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * Synchronized on the class, separately from the instance lock taken by toJson; a null
     * snapshot or a JSONException gives null instead of a string.
     */
    public synchronized static String toJsonString(ConfigSnapshot input, boolean forServer) {
        if (input == null) {
            return null;
        }
        try {
            return input.toJson(forServer).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Any exception, whether from malformed text, a bad field or the NullPointerException the
     * constructor throws when the root comes back null, ends in a null result.
     */
    public synchronized static ConfigSnapshot fromJsonString(String data, ConfigHolder configHolder) {
        try {
            return fromJson(new JSONObject(data), configHolder);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serializes this snapshot to a JSON object.
     *
     * @param forServer - Passed on to the serialization of the root.
     * @return The JSON object to save
     */
    public synchronized JSONObject toJson(boolean forServer) throws JSONException {
        JSONObject object = new JSONObject();
        // Each field is written under the key-table entry at a fixed index; the root alone
        // receives the forServer flag.
        object.put(keys[6], rootSource.serialize(forServer));
        object.put(keys[12], experimentsToJson());
        object.put(keys[3], overridesToJson());
        object.put(keys[4], visualRulesToJson());
        object.put(keys[7], activeIdsToJson());
        object.put(keys[11], archivedIdsToJson());
        object.put(keys[9], tagsToJson());
        object.put(keys[10], userId);
        object.put(keys[8], trackingEnabled);
        object.put(keys[5], timestampsToJson());
        object.put(keys[2], revision);
        return object;
    }

    /**
     * Each value is written through its own toJson under its original name.
     */
    private synchronized JSONObject experimentsToJson() throws JSONException {
        if (experiments == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<String, ConfigValue> entry : experiments.entrySet()) {
            object.put(entry.getKey(), entry.getValue().toJson());
        }
        return object;
    }

    private synchronized JSONObject overridesToJson() throws JSONException {
        if (overrides == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<String, ConfigValue> entry : overrides.entrySet()) {
            object.put(entry.getKey(), entry.getValue().toJson());
        }
        return object;
    }

    private synchronized JSONArray visualRulesToJson() throws JSONException {
        if (visualRules == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (VisualRule rule : visualRules) {
            array.put(rule.toJson());
        }
        return array;
    }

    /**
     * Ids are written as JSON numbers in the set's iteration order.
     */
    private synchronized JSONArray activeIdsToJson() {
        if (activeIds == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Long value : activeIds) {
            array.put(value);
        }
        return array;
    }

    private synchronized JSONArray archivedIdsToJson() {
        if (archivedIds == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Long value : archivedIds) {
            array.put(value);
        }
        return array;
    }

    private synchronized JSONArray tagsToJson() {
        if (tags == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String value : tags) {
            array.put(value);
        }
        return array;
    }

    /**
     * Timestamps are written as numeric values under their original keys.
     */
    private synchronized JSONObject timestampsToJson() throws JSONException {
        if (timestamps == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Long> entry : timestamps.entrySet()) {
            object.put(entry.getKey(), entry.getValue());
        }
        return object;
    }

    /**
     * Reads a snapshot back from the JSON written by toJson().
     *
     * @param json         The stored json to read from
     * @param configHolder Passed on to the parsing of the root and the values
     * @return The restored ConfigSnapshot, or null if json is null
     */
    public static ConfigSnapshot fromJson(JSONObject json, ConfigHolder configHolder) throws JSONException {
        if (json == null) {
            return null;
        }
        //noinspection UnusedAssignment
        ExperimentRecord root = null;
        //noinspection UnusedAssignment
        Map<String, ConfigValue> experiments = null;
        //noinspection UnusedAssignment
        Map<String, ConfigValue> overrides = null;
        //noinspection UnusedAssignment
        List<VisualRule> visualRules = null;
        //noinspection UnusedAssignment
        Set<Long> activeIds = null;
        //noinspection UnusedAssignment
        Set<Long> archivedIds = null;
        //noinspection UnusedAssignment
        Set<String> tags = null;
        //noinspection UnusedAssignment
        String userId = null;
        //noinspection UnusedAssignment
        boolean trackingEnabled = false;
        //noinspection UnusedAssignment
        Map<String, Long> timestamps = null;
        //noinspection UnusedAssignment
        int revision = 0;

        // Each part is read with opt accessors, so a missing field yields null and the parse
        // helpers then return empty collections. Only the root and the constructor can then reject
        // the input.
        root = parseRoot(json.optJSONObject(keys[20]), configHolder);
        experiments = parseExperiments(json.optJSONObject(keys[18]), configHolder);
        overrides = parseExperiments(json.optJSONObject(keys[14]), configHolder);
        visualRules = parseVisualRules(json.optJSONArray(keys[16]), configHolder);
        activeIds = parseIds(json.optJSONArray(keys[23]));
        archivedIds = parseIds(json.optJSONArray(keys[17]));
        tags = parseTags(json.optJSONArray(keys[21]));
        // A missing user id stays null; a missing tracking flag reads as false.
        userId = json.optString(keys[13], null);
        trackingEnabled = json.optBoolean(keys[19], false);
        timestamps = parseTimestamps(json.optJSONObject(keys[22]));
        // optInt returns 0 when the revision is missing or not a number.
        revision = json.optInt(keys[15]);
        return new ConfigSnapshot(root, experiments, overrides, timestamps, activeIds, archivedIds, tags, visualRules, userId, trackingEnabled, revision);
    }

    private static ExperimentRecord parseRoot(JSONObject input, ConfigHolder configHolder) throws JSONException {
        return ExperimentRecord.fromJson(input, configHolder);
    }

    private static Map<String, ConfigValue> parseExperiments(JSONObject input, ConfigHolder configHolder) throws JSONException {
        Map<String, ConfigValue> experiments = new HashMap<>();
        if (input != null) {
            Iterator<String> iter = input.keys();
            while (iter.hasNext()) {
                String innerKey = iter.next();
                // getJSONObject throws JSONException for a value that is not an object, and the
                // cast fails if the parsed item is not a ConfigValue.
                experiments.put(innerKey, (ConfigValue) VariantItem.fromJson(input.getJSONObject(innerKey), configHolder));
            }
        }
        return experiments;
    }

    private static List<VisualRule> parseVisualRules(JSONArray input, ConfigHolder configHolder) throws JSONException {
        List<VisualRule> visualRules = new ArrayList<>();
        if (input != null) {
            for (int j = 0; j < input.length(); j++) {
                visualRules.add(VisualRule.fromJson(input.getJSONObject(j)));
            }
        }
        return visualRules;
    }

    private static Set<Long> parseIds(JSONArray input) throws JSONException {
        Set<Long> ids = new HashSet<>();
        if (input != null) {
            for (int j = 0; j < input.length(); j++) {
                // getLong throws JSONException for an element that cannot be read as a number,
                // aborting the whole parse.
                ids.add(input.getLong(j));
            }
        }
        return ids;
    }

    private static Set<String> parseTags(JSONArray input) throws JSONException {
        Set<String> tags = new HashSet<>();
        if (input != null) {
            for (int j = 0; j < input.length(); j++) {
                tags.add(input.getString(j));
            }
        }
        return tags;
    }

    private static Map<String, Long> parseTimestamps(JSONObject input) {
        Map<String, Long> timestamps = new HashMap<>();
        if (input != null) {
            Iterator<String> iter = input.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // optLong stores 0 for a value that cannot be read as a number, rather than
                // failing the parse.
                timestamps.put(key, input.optLong(key));
            }
        }
        return timestamps;
    }
}
