package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewTracker2 owner;

    ScrollListener(ViewTracker2 owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        owner.onRefresh();
    }
}
