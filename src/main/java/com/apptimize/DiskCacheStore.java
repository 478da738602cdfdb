/*
 * Keeps image bytes that wait to be written and a set of URIs already fetched, both in concurrent
 * collections so loads and flushes can run on different threads. put and remove manage the waiting
 * bytes; flush writes each entry through the owner's ImageCache, marks its URI as fetched and then
 * drops it from the waiting map.
 */
package com.apptimize;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DrawableCache's image bytes that wait to be written to its disk cache, and the URIs that were fetched into it.
 */
class DiskCacheStore {
    final DrawableCache owner;
    private final Map<URI, byte[]> waiting = new ConcurrentHashMap<>();
    private final Set<URI> fetched = Collections.newSetFromMap(new ConcurrentHashMap<URI, Boolean>());

    DiskCacheStore(DrawableCache owner) {
        this.owner = owner;
    }

    void put(URI uri, byte[] bytes) {
        waiting.put(uri, bytes);
    }

    void remove(URI uri) {
        waiting.remove(uri);
    }

    void markFetched(URI uri) {
        fetched.add(uri);
    }

    /** Whether the URI was fetched into the disk cache already. */
    boolean contains(URI uri) {
        return fetched.contains(uri);
    }

    /** Marks the URI's file as just used. */
    void touch(URI uri) {
        // The file is found from ImageCache's cache directory and its file name for the URI; the
        // result of setLastModified is ignored, so a missing file goes unreported.
        ImageCache cache = owner.diskCache;
        new File(ImageCache.getCacheDir(cache.context), cache.toFileName(uri)).setLastModified(System.currentTimeMillis());
    }

    /** Writes the waiting bytes to disk. */
    void flush() {
        // Removing entries while iterating is allowed on a ConcurrentHashMap; an entry put during
        // the flush may or may not be written in this pass and otherwise waits for the next one.
        for (Map.Entry<URI, byte[]> entry : waiting.entrySet()) {
            owner.diskCache.writeToDisk(entry.getKey(), entry.getValue());
            fetched.add(entry.getKey());
            waiting.remove(entry.getKey());
        }
    }
}
