package com.apptimize;

import android.app.Activity;

/**
 * Passes activity state calls on to a listener, unless the SDK is in safe mode; stops the SDK if a call puts it there.
 */
class ExperimentResult implements ActivityStateListener {
    private final ActivityStateListener delegate;
    private final CacheStore config;

    ExperimentResult(CacheStore config, ActivityStateListener delegate) {
        this.config = config;
        this.delegate = delegate;
    }

    @Override
    public void onBackground() {
        if (config != null && config.isActive()) {
            return;
        }

        delegate.onBackground();

        if (config != null && config.isActive()) {
            ApptimizeStarter.stop();
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (config != null && config.isActive()) {
            return;
        }

        delegate.onForeground(activity);

        if (config != null && config.isActive()) {
            ApptimizeStarter.stop();
        }
    }

    @Override
    public void onCreated(Activity activity) {
        if (config != null && config.isActive()) {
            return;
        }

        delegate.onCreated(activity);

        if (config != null && config.isActive()) {
            ApptimizeStarter.stop();
        }
    }
}
