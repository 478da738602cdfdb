package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityAdapter extends ActivityTask
{
    final ValueWrapper popup;
    final ViewTracker2 tracker;
    final View root;

    PopupActivityAdapter(ViewTracker2 tracker, ValueWrapper popup, View root)
    {
        this.tracker = tracker;
        this.popup = popup;
        this.root = root;
    }

    @Override
    public void onActivity(Activity act)
    {
        if (this.tracker.shouldTrack(act))
        {
            this.tracker.attachLayoutListeners(this.tracker.getFragmentState(act, this.popup, this.root), this.root);
            if (ViewTracker2.debugFlag == 0)
                return;
        }

        this.tracker.getFragmentListeners(act, this.popup);
        this.tracker.attachLayoutListeners(null, this.root);
    }
}
