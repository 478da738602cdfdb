package com.apptimize;

import java.util.Map;

/**
 * Decides whether a map entry is accepted.
 */
public interface MapEntryFilter {

    /**
     * @param entry the entry to check
     * @return <code>true</code> if the entry is accepted
     */
    boolean matches(Map.Entry<String, Object> entry);
}
