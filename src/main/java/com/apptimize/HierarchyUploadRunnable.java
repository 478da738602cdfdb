package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class HierarchyUploadRunnable extends LabeledRunnable {
    final EditorScreenCapture activityTracker;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    HierarchyUploadRunnable(EditorScreenCapture activityTracker, Bitmap shotBitmap, JSONArray viewHierarchy) {
        super();
        this.activityTracker = activityTracker;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
     }
    public void run() {
        try {
            int sequence = activityTracker.sequenceNumber + 1;
            JSONObject json = activityTracker.buildHierarchyJson(shotBitmap, activityTracker.captureContext, sequence, viewHierarchy);
            if (json == null) {
                return;
            }
            activityTracker.upload(json);
            activityTracker.sequenceNumber = sequence;
        }
        catch (HierarchyException e) {
            activityTracker.retryScheduler.scheduleSooner(200L);
        }
     }
}
