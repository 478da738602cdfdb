package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * LayoutListener forwards global layout changes to the view tracker.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ScreenTracker viewTracker;

    LayoutListener(ScreenTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    public void onGlobalLayout() {
        viewTracker.onRefresh();
    }
}
