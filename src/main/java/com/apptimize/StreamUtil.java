/*
 * Static helpers for reading a stream to its end, narrowing a number to a Long, and building a
 * stack trace string.
 */
package com.apptimize;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream and value helpers.
 */
class StreamUtil {
    static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Reads in 4096-byte chunks until read returns -1; the stream is not closed here.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** A number as a Long, or null for anything else. */
    static Long toLong(Object value) {
        // Example: a Double 3.9 gives 3, since longValue truncates; the String "3" gives null.
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    /** The message with the stack that led to it. */
    static String format(String message) {
        // The Throwable is never thrown; it only captures the caller's stack, with message on the
        // first line.
        return Log.getStackTraceString(new Throwable(message));
    }
}
