/*
 * Exposes one StorageBackend through getCache.
 */
package com.apptimize;

/**
 * A store that opens its database only when it is first used.
 */
public interface DataStore {
    StorageBackend getCache();
}
