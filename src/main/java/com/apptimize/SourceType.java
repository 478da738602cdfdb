/*
 * Enum of event origins; getKey returns the constant's name, e.g. "SOURCE_EVENT".
 */
package com.apptimize;

/**
 * Where an event came from.
 */
public enum SourceType {
    SOURCE_EVENT;

    public String getKey() {
        return name();
    }
}
