/*
 * Routes each editor command to its ScreenTracker. Previews, activity selection and screenshots
 * are queued on the tracker's scheduler as tasks; resend, capture, image receipt, reapply and
 * state logging call the tracker or its cache directly on the calling thread.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * ScreenTracker's side of the remote editor: runs the editor's commands on the tracked screens.
 */
class WysiwygOwner implements EditorCommandHandler {
    static final String TAG = WysiwygOwner.class.getSimpleName();

    final ScreenTracker tracker;

    WysiwygOwner(ScreenTracker tracker, AccessMarker marker) {
        this.tracker = tracker;
    }

    @Override
    public void showPreview(JSONObject command) {
        // The whole command is handed to a WysiwygDataListener task on the scheduler instead of
        // being applied here.
        tracker.scheduler.execute(new WysiwygDataListener(this, command));
    }

    @Override
    public void resendScreen() {
        // Calls onRefresh, while reapplyConfig below calls refresh; these are two distinct tracker
        // methods.
        tracker.onRefresh();
    }

    @Override
    public void requestCapture(JSONObject command) {
        tracker.requestCapture(command);
    }

    @Override
    public void receiveImage(JSONObject command) {
        // Inline images go to the tracker's cache, not to the tracker itself.
        tracker.cache.handleInlineBitmap(command);
    }

    @Override
    public void selectActivity(JSONObject command) {
        tracker.scheduler.execute(new ActivityForwarder(tracker.screenCapture));
    }

    @Override
    public void sendActivityScreenshot(JSONObject command) {
        tracker.scheduler.execute(new TrackerActivityHook(tracker.screenCapture.holder));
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
