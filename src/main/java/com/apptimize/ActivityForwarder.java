/*
 * Activity callback that hands each activity it receives to the screen-capture tracker as the new
 * base activity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityForwarder extends ActivityTask {
    final EditorScreenCapture tracker;

    ActivityForwarder(EditorScreenCapture tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivity(Activity activity) {
        tracker.updateBaseActivity(activity);
    }
}
