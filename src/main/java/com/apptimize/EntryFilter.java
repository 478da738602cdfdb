package com.apptimize;

import java.util.Map;

class EntryFilter implements EntryFilter2 {
    @Override
    public boolean matches(Map.Entry<String, Object> entry) {
        return ExperimentKey.QUALIFIED.getUnqualifiedKey(entry.getKey()) == null;
    }
}
