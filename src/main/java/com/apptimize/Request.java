/*
 * These constants are passed to handle; ScreenTracker passes STORED for a saved snapshot.
 */
package com.apptimize;

/**
 * Which config a provider is asked to get ready for: a new one, the stored one, or the one in its cache.
 */
public enum Request {
    INCOMING,
    STORED,
    LOAD_CACHED
}
