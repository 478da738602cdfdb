/*
 * Subclasses put their work in onActivity; the task holds no activity of its own.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Work that runs on the main thread with the activity that is current when it runs.
 */
abstract class ActivityTask {
    public abstract void onActivity(Activity activity);
}
