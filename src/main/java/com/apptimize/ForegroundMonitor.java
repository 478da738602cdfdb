/*
 * Registers foreground listeners and reports whether the app is idle.
 */
package com.apptimize;

/**
 * Tells listeners when the app's first activity resumes and when the app has been in the background for a while.
 */
public interface ForegroundMonitor {
    void addListener(ForegroundListener listener);

    boolean isIdle();
}
