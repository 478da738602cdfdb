/*
 * Activity callback that asks the owner's capture object to take a screenshot of the activity it
 * receives.
 */
package com.apptimize;

import android.app.Activity;

class TrackerActivityHook extends ActivityTask {
    final CaptureTask owner;

    TrackerActivityHook(CaptureTask owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity a) {
        owner.capture.captureScreenshot(a);
    }
}
