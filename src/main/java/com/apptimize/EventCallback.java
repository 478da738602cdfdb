/*
 * Receives time updates in milliseconds, and events with their source type and parameters.
 */
package com.apptimize;

import java.util.Map;

public interface EventCallback {

    void onTimeUpdate(long millis);

    void onEvent(String eventType, SourceType sourceType, Map<String, Object> params);
}
