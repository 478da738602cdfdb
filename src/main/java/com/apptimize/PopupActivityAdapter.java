/*
 * Activity task that attaches layout listeners to a popup's root view once an activity is
 * available. When the tracker accepts the activity, the listeners are attached with fragment state
 * built for the popup. Otherwise the fragment bindings are fetched and the listeners are attached
 * with null state.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityAdapter extends ActivityTask
{
    final ValueWrapper popup;
    final ScreenTracker tracker;
    final View root;

    PopupActivityAdapter(ScreenTracker tracker, ValueWrapper popup, View root)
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
            // With debugFlag at zero, the tracked path ends here; otherwise it falls through and
            // also runs the untracked steps.
            if (ScreenTracker.debugFlag == 0)
                return;
        }

        this.tracker.getFragmentBindings(act, this.popup);
        this.tracker.attachLayoutListeners(null, this.root);
    }
}
