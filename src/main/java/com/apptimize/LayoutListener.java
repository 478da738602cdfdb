package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * LayoutListener forwards global layout changes to the screen tracker.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ScreenTracker screenTracker;

    LayoutListener(ScreenTracker screenTracker) {
        this.screenTracker = screenTracker;
    }

    public void onGlobalLayout() {
        screenTracker.onRefresh();
    }
}
