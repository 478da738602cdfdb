/*
 * Maps lifecycle callbacks onto ActivityTracker. Start and stop pass through under the same names,
 * resume marks the activity visible and pause unmarks it, so the tracker's "visible" span runs
 * from resume to pause and its "started" span from start to stop. Create, destroy and save-state
 * are no-ops.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Forwards start, stop, resume and pause events to the ActivityTracker; other events are ignored.
 */
class ActivityTrackerForwarder implements ActivityLifecycleListener {
    final ActivityTracker tracker;

    ActivityTrackerForwarder(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.trackVisible(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.untrackVisible(activity);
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
}
