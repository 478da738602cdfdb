package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class ParameterBuilder {
    /**
     * Put key value into builder.
     */
    public ParameterBuilder put(String key, DebugFlags value) {
        params.put(key, value);
        return this;
    }

    private Map<String, DebugFlags> params = new HashMap<String, DebugFlags>();

    /**
     * Build ParameterSet
     */
    public ParameterSet build() {
        return new ParameterSet(params);
    }
}
