/*
 * Bridges lifecycle listener events to a ForegroundTracker: a resumed activity is tracked and a
 * paused one is untracked, so the tracker holds an activity only between its resume and its pause.
 * The other five callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Forwards resume and pause events to the ForegroundTracker; other events are ignored.
 */
class ActivityLifecycleForwarder implements ActivityLifecycleListener {
    final ForegroundTracker tracker;

    ActivityLifecycleForwarder(ForegroundTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.trackActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.untrackActivity(activity);
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
