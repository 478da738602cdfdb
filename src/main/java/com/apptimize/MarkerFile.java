/*
 * An immutable pair of the time a marker file was last written and the contents read from it. Both
 * are set once, in the constructor, and are only ever read through the getters.
 */
package com.apptimize;

import java.util.Date;

/**
 * A marker file as it was read: when it was last written and what it held.
 */
class MarkerFile {
    private final Date timestamp;
    private final String value;

    MarkerFile(Date timestamp, String value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    Date getTimestamp() {
        return timestamp;
    }

    String getValue() {
        return value;
    }
}
