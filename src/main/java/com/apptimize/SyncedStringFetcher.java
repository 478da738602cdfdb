/*
 * Reads a string by running an InstallIdWriter against the shared PrefsStore with the app context,
 * then returns what the writer left in an AtomicReference, which is null if nothing was set.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Fetches a string value through a callback.
 *
 */

class SyncedStringFetcher extends ThreadSafeSupplier<String> {
    @Override
    public String get() {
        final AtomicReference<String> result = new AtomicReference<String>(null);
        PrefsStore.getInstance().execute(Apptimize.controller.getAppContext(), new InstallIdWriter(result));
        return result.get();
    }
}
