/*
 * Forwards foreground and background callbacks to a delegate unless the cache store is active. If
 * the store becomes active during the delegate's callback, Apptimize is stopped afterwards.
 */
package com.apptimize;

import android.app.Activity;

class ListenerWrapper implements ForegroundListener {
    private final ForegroundListener delegate;
    private final CacheStore cacheStore;

    public ListenerWrapper(CacheStore cacheStore, ForegroundListener delegate) {
        this.cacheStore = cacheStore;
        this.delegate = delegate;
    }

    @Override
    public void onBackground() {
        if (cacheStore != null && cacheStore.isActive()){
            return;
        }

        delegate.onBackground();

        // Checked a second time because the delegate call itself may have made the store active.
        if (cacheStore != null && cacheStore.isActive()){
            ApptimizeStarter.stop();
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (cacheStore != null && cacheStore.isActive()){
            return;
        }

        delegate.onForeground(activity);

        if (cacheStore != null && cacheStore.isActive()){
            ApptimizeStarter.stop();
        }
    }
}
