/*
 * Holds the gathered parameter map exactly as given, without copying or checking it.
 */
package com.apptimize;

import java.util.Map;

/**
 * The parameters that a {@link ParameterBuilder} gathered.
 */
public class ParameterSet {
    final Map<String, BindingTypeNames> params;

    ParameterSet(Map<String, BindingTypeNames> params) {
        this.params = params;
    }
}
