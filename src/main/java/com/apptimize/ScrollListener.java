/*
 * Forwards each scroll change reported by a ViewTreeObserver to the owning ScreenTracker's
 * onRefresh, holding no state other than that owner.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ScreenTracker owner;

    ScrollListener(ScreenTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        owner.onRefresh();
    }
}
