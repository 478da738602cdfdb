/*
 * Activity task that, once given an activity, captures its screen together with its views into the
 * capture held by the CaptureTask.
 */
package com.apptimize;

import android.app.Activity;

class TrackerActivityAdapter extends ActivityTask
{
    final CaptureTask holder;

    TrackerActivityAdapter(CaptureTask holder)
    {
        this.holder = holder;
    }

    @Override
    public void onActivity(Activity act)
    {
        EditorScreenCapture.captureWithViews(this.holder.capture, act);
    }
}
