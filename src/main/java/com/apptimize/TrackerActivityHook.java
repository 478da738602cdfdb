package com.apptimize;

import android.app.Activity;

class TrackerActivityHook extends ActivityTask {
    final TrackerHolder owner;

    TrackerActivityHook(TrackerHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity a) {
        owner.capture.captureScreenshot(a);
    }
}
