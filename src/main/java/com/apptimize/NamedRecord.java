/*
 * A config value that parses like any other ConfigValue, but reports the RECORD kind from getKind.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * A named value that only records its name's use; a later value of the same name is no conflict.
 */
class NamedRecord extends ConfigValue {
    NamedRecord(JSONObject json) {
        super(json);
    }

    @Override
    int getKind() {
        return RECORD;
    }
}
