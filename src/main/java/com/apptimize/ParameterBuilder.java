/*
 * Fluent builder that collects string keys mapped to BindingTypeNames and wraps them in a
 * ParameterSet. A repeated key replaces its earlier value.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParameterBuilder {
    /**
     * Put key value into builder.
     */
    public ParameterBuilder put(String key, BindingTypeNames value) {
        params.put(key, value);
        return this;
    }

    private Map<String, BindingTypeNames> params = new HashMap<String, BindingTypeNames>();

    /**
     * Build ParameterSet
     */
    public ParameterSet build() {
        return new ParameterSet(params);
    }
}
