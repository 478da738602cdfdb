/*
 * When run, submits a TrackerActivityAdapter wrapping this task to the capture's scheduler, rather
 * than capturing on the calling thread.
 */
package com.apptimize;

/**
 * EditorScreenCapture's capture, run once its refreshes have settled: captures the current activity.
 */
class CaptureTask extends LabeledRunnable {
    final EditorScreenCapture capture;

    CaptureTask(EditorScreenCapture capture) {
        this.capture = capture;
    }

    public void run() {
        capture.scheduler.execute(new TrackerActivityAdapter(this));
    }
}
