package com.apptimize;

import android.app.Activity;

class TrackerActivityAdapter extends ActivityTask
{
    final TrackerHolder holder;

    TrackerActivityAdapter(TrackerHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public void onActivity(Activity act)
    {
        EditorScreenCapture.captureWithViews(this.holder.capture, act);
    }
}
