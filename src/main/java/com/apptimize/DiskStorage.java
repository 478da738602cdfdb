/*
 * Static helpers for files in the app's private files directory and for reading marker files.
 * Marker reads run a FileFlagReadRunnable on the config holder's manager and block until it
 * finishes. They return whatever the runnable stored, or null if it stored nothing.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides access to local disk storage.
 */
public class DiskStorage {
    public static final String TAG = DiskStorage.class.getSimpleName();

    /**
     * The previous thread policy is restored in finally, even if getFilesDir throws.
     */
    public static File getFilesDir(Context context) {
        // getFilesDir may touch the disk, so allow the read under StrictMode for this call.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static File getFile(Context context, String name) {
        return new File(getFilesDir(context), name);
    }

    /**
     * Passes reset false; readAndResetMarker passes true, and that flag is the only difference
     * between the two.
     */
    public static MarkerFile readAndDeleteMarker(Context context, ConfigHolder config, final String name) {
        return readMarker(context, config, name, false);
    }

    public static MarkerFile readAndResetMarker(Context context, ConfigHolder config, String name) {
        return readMarker(context, config, name, true);
    }

    private static MarkerFile readMarker(Context context, ConfigHolder config, String name, boolean reset) {
        // The runnable hands back its result through this reference; it stays null if nothing is
        // set.
        final AtomicReference<MarkerFile> ref = new AtomicReference<>(null);

        // Disk writes are permitted on the calling thread for the whole runAndWait call, and the
        // old policy is restored afterwards.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            config.getManager().runAndWait(new FileFlagReadRunnable(context, name, ref, reset));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        return ref.get();
    }
}
