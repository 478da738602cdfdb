package com.apptimize;

import android.app.Activity;

class ActivityForwarder extends ActivityAdapter {
    final ActivityTracker2 tracker;

    ActivityForwarder(ActivityTracker2 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivity(Activity a) {
        tracker.updateBaseActivity(a);
    }
}
