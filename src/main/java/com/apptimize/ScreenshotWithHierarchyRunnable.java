/*
 * Sends a screenshot together with its view hierarchy JSON through the capture and passes false as
 * the last argument, whereas ScreenshotSaveRunnable passes a null hierarchy with true. The bitmap
 * and hierarchy references are stored as given until the task runs.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ScreenshotWithHierarchyRunnable extends LabeledRunnable {
    final EditorScreenCapture capture;
    final Activity activity;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    ScreenshotWithHierarchyRunnable(EditorScreenCapture capture, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) { 
        super();
        this.capture = capture;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
     }
    public void run() {   	
        capture.sendCapture(activity, shotBitmap, viewHierarchy, false);
     }
 }
