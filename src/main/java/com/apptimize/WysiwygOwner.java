package com.apptimize;

import org.json.JSONObject;

/**
 * ViewTracker2's side of the remote editor: runs the editor's commands on the tracked screens.
 */
class WysiwygOwner implements PayloadProvider {
    static final String TAG = WysiwygOwner.class.getSimpleName();

    final ViewTracker2 tracker;

    WysiwygOwner(ViewTracker2 tracker, AccessMarker marker) {
        this.tracker = tracker;
    }

    @Override
    public void showPreview(JSONObject command) {
        tracker.scheduler.execute(new WysiwygDataListener(this, command));
    }

    @Override
    public void resendScreen() {
        tracker.onRefresh();
    }

    @Override
    public void requestCapture(JSONObject command) {
        tracker.requestCapture(command);
    }

    @Override
    public void receiveImage(JSONObject command) {
        tracker.cache.handleInlineBitmap(command);
    }

    @Override
    public void selectActivity(JSONObject command) {
        tracker.scheduler.execute(new ActivityForwarder(tracker.activityTracker));
    }

    @Override
    public void sendActivityScreenshot(JSONObject command) {
        tracker.scheduler.execute(new TrackerActivityHook(tracker.activityTracker.holder));
    }

    @Override
    public void reapplyConfig(JSONObject command) {
        tracker.refresh();
    }

    @Override
    public void logState() {
        FileLogger.logValue(TAG, tracker.getTrackedFragments());
    }
}
