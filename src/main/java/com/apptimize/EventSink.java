/*
 * One method that takes an event name and its data map.
 */
package com.apptimize;

import java.util.Map;

/**
 * Receives the SDK's diagnostics as named events.
 */
public interface EventSink {
    void send(String name, Map<String, Object> data);
}
