package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class HierarchyUploadRunnable extends LabeledRunnable {
    final ActivityTracker2 activityTracker;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    HierarchyUploadRunnable(ActivityTracker2 param1, Bitmap param2, JSONArray param3) { 
        super();
        this.activityTracker = param1;
        this.shotBitmap = param2;
        this.viewHierarchy = param3;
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
