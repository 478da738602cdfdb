/*
 * Marker interface with no methods; ActivityTracker implements it.
 */
package com.apptimize;

public interface LifecycleMarker {
}
