/*
 * An ItemListProvider that also supplies a version and, for an Environment, its primary and
 * secondary lists as JSON arrays.
 */
package com.apptimize;

import org.json.JSONArray;

public interface JsonArrayProvider extends ItemListProvider {
    Long getVersion();

    JSONArray getPrimaryJson(Environment environment);

    JSONArray getSecondaryJson(Environment environment);
}
