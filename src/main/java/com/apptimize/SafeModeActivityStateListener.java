/*
 * Wraps another ActivityStateListener with the same guard around each of its three calls. While
 * the cache store is active the call is skipped; otherwise the call is forwarded, and the store is
 * checked again afterwards.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Passes activity state calls on to a listener, unless the SDK is in safe mode; stops the SDK if a call puts it there.
 */
class SafeModeActivityStateListener implements ActivityStateListener {
    private final ActivityStateListener delegate;
    private final CacheStore cacheStore;

    SafeModeActivityStateListener(CacheStore cacheStore, ActivityStateListener delegate) {
        this.cacheStore = cacheStore;
        this.delegate = delegate;
    }

    @Override
    public void onBackground() {
        // With a null cacheStore the guard never trips, so every call is forwarded and stop is
        // never called.
        if (cacheStore != null && cacheStore.isActive()) {
            return;
        }

        delegate.onBackground();

        // Checked again after the delegate runs, because the forwarded call itself may have made
        // the store active; only in that case is ApptimizeStarter.stop called.
        if (cacheStore != null && cacheStore.isActive()) {
            ApptimizeStarter.stop();
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (cacheStore != null && cacheStore.isActive()) {
            return;
        }

        delegate.onForeground(activity);

        if (cacheStore != null && cacheStore.isActive()) {
            ApptimizeStarter.stop();
        }
    }

    @Override
    public void onCreated(Activity activity) {
        if (cacheStore != null && cacheStore.isActive()) {
            return;
        }

        delegate.onCreated(activity);

        if (cacheStore != null && cacheStore.isActive()) {
            ApptimizeStarter.stop();
        }
    }
}
