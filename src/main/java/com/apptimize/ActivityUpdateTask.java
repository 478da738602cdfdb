/*
 * Attaches layout listeners to the activity's decor view. An activity the tracker tracks gets its
 * screen state, made on first use; any other activity has getActivityBindings called and then gets
 * listeners with no state.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Tracks the views of the activity that has resumed.
 */
class ActivityUpdateTask extends ActivityTask {
    final ScreenTracker tracker;

    ActivityUpdateTask(ScreenTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivity(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (tracker.shouldTrack(activity)) {
            tracker.attachLayoutListeners(tracker.getOrCreateActivityState(activity), root);
            return;
        }
        tracker.getActivityBindings(activity);
        tracker.attachLayoutListeners(null, root);
    }
}
