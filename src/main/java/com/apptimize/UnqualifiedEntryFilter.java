/*
 * Matches map entries whose key ExperimentKey.QUALIFIED can't unqualify, that is, entries for
 * which getUnqualifiedKey returns null.
 */
package com.apptimize;

import java.util.Map;

class UnqualifiedEntryFilter implements MapEntryFilter {
    @Override
    public boolean matches(Map.Entry<String, Object> entry) {
        return ExperimentKey.QUALIFIED.getUnqualifiedKey(entry.getKey()) == null;
    }
}
