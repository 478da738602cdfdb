/*
 * An immutable set of maps and values. Each with method returns a new copy that changes one part,
 * so an Environment can be shared while conditions narrow it. Lookups through get and contains see
 * only the device and app properties; custom properties and flag values have their own getters.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What targeting conditions are evaluated against: the device's and app's properties, the app's
 * custom properties, the flag values decided so far, the experiment and the current page.
 */
public class Environment implements Lookup {
    private final Map<String, Object> properties;
    private final Map<String, Object> customProperties;
    private final Map<String, Boolean> values;
    private final int experimentId;
    private final String page;

    /**
     * Starts with no flag values, experiment id 0 and no page.
     */
    public Environment(Map<String, Object> properties, Map<String, Object> customProperties) {
        this(properties, customProperties, Collections.<String, Boolean>emptyMap(), 0, null);
    }

    private Environment(Map<String, Object> properties, Map<String, Object> customProperties,
                        Map<String, Boolean> values, int experimentId, String page) {
        // Each map is copied and then wrapped read-only, so later changes to the caller's maps
        // don't show here. A null map throws NullPointerException from the HashMap copy.
        this.properties = Collections.unmodifiableMap(new HashMap<>(properties));
        this.customProperties = Collections.unmodifiableMap(new HashMap<>(customProperties));
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
        this.experimentId = experimentId;
        this.page = page;
    }

    /**
     * Returns this object itself as its Lookup.
     */
    Lookup getLookup() {
        return this;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null; contains tells the two
     * apart.
     */
    @Override
    public Object get(String key) {
        return properties.get(key);
    }

    @Override
    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    Map<String, Boolean> getValues() {
        return values;
    }

    int getExperimentId() {
        return experimentId;
    }

    /**
     * Replaces the whole values map rather than merging into it. For example, {a: true} followed
     * by withValues({b: false}) holds only b.
     */
    Environment withValues(Map<String, Boolean> values) {
        return new Environment(properties, customProperties, values, experimentId, page);
    }

    /**
     * Keeps every other part as it is and leaves the receiver unchanged.
     */
    Environment with(int experimentId) {
        return new Environment(properties, customProperties, values, experimentId, page);
    }

    Environment withPage(String page) {
        return new Environment(properties, customProperties, values, experimentId, page);
    }
}
