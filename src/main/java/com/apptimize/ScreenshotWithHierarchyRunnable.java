package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ScreenshotWithHierarchyRunnable extends LabeledRunnable {
    final EditorScreenCapture activityTracker;
    final Activity activity;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    ScreenshotWithHierarchyRunnable(EditorScreenCapture activityTracker, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) { 
        super();
        this.activityTracker = activityTracker;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
     }
    public void run() {   	
        activityTracker.sendCapture(activity, shotBitmap, viewHierarchy, false);
     }
 }
