package com.apptimize;

import android.app.Activity;

class TrackerActivityHook extends ActivityAdapter {
    final ActivityHookOwner owner;

    TrackerActivityHook(ActivityHookOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity a) {
        owner.tracker.handleActivity(a);
    }
}
