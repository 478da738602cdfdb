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
    public void a(JSONObject command) {
        tracker.scheduler.execute(new WysiwygDataListener(this, command));
    }

    @Override
    public void b() {
        tracker.onRefresh();
    }

    @Override
    public void b(JSONObject command) {
        tracker.applyConfig(command);
    }

    @Override
    public void c(JSONObject command) {
        tracker.cache.handleInlineBitmap(command);
    }

    @Override
    public void d(JSONObject command) {
        tracker.scheduler.execute(new ActivityForwarder(tracker.activityTracker));
    }

    @Override
    public void e(JSONObject command) {
        tracker.scheduler.execute(new TrackerActivityHook(tracker.activityTracker.holder));
    }

    @Override
    public void f(JSONObject command) {
        tracker.refresh();
    }

    @Override
    public void logState() {
        FileLogger.logValue(TAG, tracker.getTrackedFragments());
    }
}
