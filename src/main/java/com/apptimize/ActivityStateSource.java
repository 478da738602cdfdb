package com.apptimize;

/**
 * Tells listeners when the app is created, comes to the foreground and goes to the background.
 */
public interface ActivityStateSource {
    /** Registers a listener; stopping the returned subscription removes it. */
    Stoppable register(ActivityStateListener listener);
}
