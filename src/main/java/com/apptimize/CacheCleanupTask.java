/*
 * Deletes every file in the image cache directory whose name does not match a file name derived
 * from one of the needed URIs, so only the still-needed images stay on disk.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class CacheCleanupTask extends LabeledRunnable {
    final Set<URI> neededUris;
    final ImageCache cache;

    CacheCleanupTask(ImageCache imageCache, Set<URI> neededUris) {
        this.cache = imageCache;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        Set<String> neededFiles = new HashSet<String>();
        for (URI uri : neededUris) {
            neededFiles.add(cache.toFileName(uri));
        }
        // Disk writes are allowed under StrictMode only for this block, and the finally restores
        // the caller's previous policy even if listing or deleting throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            for (File file : ImageCache.getCacheDir(cache.context).listFiles()) {
                if (!neededFiles.contains(file.getName())) {
                    file.delete();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
