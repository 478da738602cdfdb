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
    public void onBackground() {
        if (config != null && config.isActive()){
            return;
        }

        delegate.onBackground();

        if (config != null && config.isActive()){
            ApptimizeStarter.stop();
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (config != null && config.isActive()){
            return;
        }

        delegate.onForeground(activity);

        if (config != null && config.isActive()){
            ApptimizeStarter.stop();
        }
    }
}
