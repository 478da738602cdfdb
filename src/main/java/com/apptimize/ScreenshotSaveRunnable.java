package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotSaveRunnable extends LabeledRunnable {
    final EditorScreenCapture activityTracker;
    final Activity activity;
    final Bitmap shotBitmap;
    ScreenshotSaveRunnable(EditorScreenCapture activityTracker, Activity activity, Bitmap shotBitmap) { 
        super();
        this.activityTracker = activityTracker;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
     }
    public void run() {        
        activityTracker.sendCapture(activity, shotBitmap, null, true);
     }
}
