package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * LayoutListener forwards global layout changes to the view tracker.
 */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewTracker2 viewTracker;

    LayoutListener(ViewTracker2 viewTracker) {
        this.viewTracker = viewTracker;
    }

    public void onGlobalLayout() {
        viewTracker.onRefresh();
    }
}
