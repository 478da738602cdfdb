package com.apptimize;

import android.app.Activity;

class TrackerActivityAdapter extends ActivityAdapter
{
    final TrackerHolder holder;

    TrackerActivityAdapter(TrackerHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onActivity(Activity act)
    {
        ActivityTracker2.captureWithViews(this.holder.tracker, act);
    }
}
