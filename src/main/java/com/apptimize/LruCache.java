/*
 * A map that drops its least recently accessed entry once it holds more than maxSize entries.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public LruCache(int maxSize) {
        super(maxSize, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // For example, with maxSize 2: put a, put b, get a, then put c evicts b.
        return size() > maxSize;
    }

}
