/*
 * Abstract lock held across the app's processes; callers pair acquire with release, and either
 * call may fail with an IOException.
 */
package com.apptimize;

import java.io.IOException;

/**
 * A lock shared by the app's processes.
 */
public abstract class FileGuard {
    static final String logTag = FileGuard.class.getSimpleName();

    public abstract void acquire() throws IOException;

    public abstract void release() throws IOException;
}
