/*
 * Sends a screenshot of the activity through the capture with no view hierarchy and true as the
 * final flag, the opposite of ScreenshotWithHierarchyRunnable's pairing.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotSaveRunnable extends LabeledRunnable {
    final EditorScreenCapture capture;
    final Activity activity;
    final Bitmap shotBitmap;
    ScreenshotSaveRunnable(EditorScreenCapture capture, Activity activity, Bitmap shotBitmap) { 
        super();
        this.capture = capture;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
     }
    public void run() {        
        capture.sendCapture(activity, shotBitmap, null, true);
     }
}
