/*
 * Keeps a duplicate-free list of URIs in insertion order. Every method locks the collector, and
 * getUris returns a copy, so callers can iterate over it while others add.
 */
package com.apptimize;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the image URIs that the values of a config name.
 */
class UriCollector {
    final DrawableCache owner;
    private final List<URI> uris = new ArrayList<>();

    UriCollector(DrawableCache owner) {
        this.owner = owner;
    }

    synchronized void add(URI uri) {
        if (!uris.contains(uri)) {
            uris.add(uri);
        }
    }

    synchronized void clear() {
        uris.clear();
    }

    synchronized List<URI> getUris() {
        return new ArrayList<>(uris);
    }
}
