package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotSaveRunnable extends LabeledRunnable {
    final ActivityTracker2 activityTracker;
    final Activity activity;
    final Bitmap shotBitmap;
    ScreenshotSaveRunnable(ActivityTracker2 param1, Activity param2, Bitmap param3) { 
        super();
        this.activityTracker = param1;
        this.activity = param2;
        this.shotBitmap = param3;
     }
    public void run() {        
        activityTracker.sendCapture(activity, shotBitmap, null, true);
     }
}
