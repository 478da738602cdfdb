package com.apptimize;

import java.util.Map;

/**
 * The parameters that a {@link ParameterBuilder} gathered.
 */
public class ParameterSet {
    final Map<String, DebugFlags> params;

    ParameterSet(Map<String, DebugFlags> params) {
        this.params = params;
    }
}
