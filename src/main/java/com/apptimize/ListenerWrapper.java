package com.apptimize;

import android.app.Activity;

class ListenerWrapper implements ActivityCallback2 {
    private final ActivityCallback2 delegate;
    private final CacheStore config;

    public ListenerWrapper(CacheStore config, ActivityCallback2 delegate) {
        this.config = config;
        this.delegate = delegate;
    }

    @Override
    public void onEvent() {
        if (config != null && config.isActive()){
            return;
        }

        delegate.onEvent();

        if (config != null && config.isActive()){
            ApptimizeStarter.stop();
        }
    }

    @Override
    public void onActivity(Activity activity) {
        if (config != null && config.isActive()){
            return;
        }

        delegate.onActivity(activity);

        if (config != null && config.isActive()){
            ApptimizeStarter.stop();
        }
    }
}
