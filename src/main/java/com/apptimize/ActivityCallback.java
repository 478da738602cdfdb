/*
 * Forwards only resume, pause and stop of each activity to the ScreenTracker, in the order the
 * lifecycle source delivers them. Create, start, save-state and destroy do nothing.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Tells the view tracker when an activity resumes, pauses or stops.
 */
class ActivityCallback implements ActivityLifecycleListener {
    final ScreenTracker tracker;

    /**
     * The AccessMarker argument can only be null, since that class has no instances; it only sets
     * this constructor apart.
     */
    ActivityCallback(ScreenTracker tracker, AccessMarker unused) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
