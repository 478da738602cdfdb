package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewTracker2 owner;

    ScrollListener(ViewTracker2 viewTracker2) {
        this.owner = viewTracker2;
    }

    @Override
    public void onScrollChanged() {
        owner.onRefresh();
    }
}
