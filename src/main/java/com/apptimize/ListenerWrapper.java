package com.apptimize;

import android.app.Activity;

class ListenerWrapper implements ActivityCallback2 {
    private final ActivityCallback2 delegate;
    private final CacheStore cacheStore;

    public ListenerWrapper(CacheStore cacheStore, ActivityCallback2 delegate) {
        this.cacheStore = cacheStore;
        this.delegate = delegate;
    }

    @Override
    public void onBackground() {
        if (cacheStore != null && cacheStore.isActive()){
            return;
        }

        delegate.onBackground();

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
