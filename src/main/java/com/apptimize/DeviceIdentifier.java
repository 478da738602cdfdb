/*
 * Holds the install id in a volatile static field and gathers small helpers: a nanosecond
 * difference, a stack-trace string and a whole-file UTF-8 read.
 */
package com.apptimize;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The device's id and small helpers around it.
 */
class DeviceIdentifier {
    /** The id stored for this install, set when the SDK starts. */
    static volatile String id;

    static String getId() {
        return id;
    }

    /** Nanoseconds from the first time to the second. */
    static long nanoDelta(long from, long to) {
        // Plain subtraction stays correct even when System.nanoTime values wrap around, as long as
        // the real gap fits in a long.
        return to - from;
    }

    static String describe(Throwable thrown) {
        return Log.getStackTraceString(thrown);
    }

    /** The text of a file, or null when it can't be read. */
    static String readFile(File file) {
        // The stream is closed in finally even when reading fails, and any IOException, including
        // a missing file, gives null instead of being thrown.
        try {
            InputStream in = new FileInputStream(file);
            try {
                return new String(StreamUtil.readFully(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
