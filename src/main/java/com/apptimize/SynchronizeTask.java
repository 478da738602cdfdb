/*
 * When run, calls EventUploader.setBuffering(uploader, true); it only ever turns buffering on.
 */
package com.apptimize;

/** Starts holding events back on the uploader's worker. */
class SynchronizeTask extends LabeledRunnable {
    final EventUploader uploader;

    SynchronizeTask(EventUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        EventUploader.setBuffering(uploader, true);
    }
}
