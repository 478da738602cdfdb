/*
 * A map built entirely in the constructor from the selector's kind, its class name and its
 * optional index. A null index adds no entry.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * The properties of a selector: its kind, the class name and, if given, the index.
 */
class MethodSpec extends HashMap<String, Object> {
    MethodSpec(Class<?> type, Integer index, String kind) {
        put("", kind);
        put("", type.getName());
        if (index != null) {
            put("", index);
        }
    }
}
