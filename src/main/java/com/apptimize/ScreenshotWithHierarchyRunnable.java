package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ScreenshotWithHierarchyRunnable extends LabeledRunnable {
    final ActivityTracker2 activityTracker;
    final Activity activity;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    ScreenshotWithHierarchyRunnable(ActivityTracker2 param1, Activity param2, Bitmap param3, JSONArray param4) { 
        super();
        this.activityTracker = param1;
        this.activity = param2;
        this.shotBitmap = param3;
        this.viewHierarchy = param4;
     }
    public void run() {   	
        activityTracker.sendCapture(activity, shotBitmap, viewHierarchy, false);
     }
 }
