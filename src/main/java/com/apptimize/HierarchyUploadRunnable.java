/*
 * Builds and uploads a hierarchy JSON payload tagged with the next sequence number. The capture's
 * sequence number advances only after upload returns, so a null payload or a HierarchyException
 * leaves it unchanged, and the next attempt reuses the same number. On HierarchyException, the
 * retry scheduler is asked to run sooner with 200L.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class HierarchyUploadRunnable extends LabeledRunnable {
    final EditorScreenCapture capture;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    HierarchyUploadRunnable(EditorScreenCapture capture, Bitmap shotBitmap, JSONArray viewHierarchy) {
        super();
        this.capture = capture;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
     }
    public void run() {
        try {
            int sequence = capture.sequenceNumber + 1;
            JSONObject json = capture.buildHierarchyJson(shotBitmap, capture.captureContext, sequence, viewHierarchy);
            if (json == null) {
                return;
            }
            capture.upload(json);
            capture.sequenceNumber = sequence;
        }
        catch (HierarchyException e) {
            capture.retryScheduler.scheduleSooner(200L);
        }
     }
}
