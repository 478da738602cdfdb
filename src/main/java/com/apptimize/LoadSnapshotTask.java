/*
 * Wraps the static EventUploader.loadSnapshot call as a runnable that holds its uploader, so the
 * load can be queued and run on a worker.
 */
package com.apptimize;

/** Loads the last stored event's state on the uploader's worker. */
class LoadSnapshotTask extends LabeledRunnable {
    final EventUploader uploader;

    LoadSnapshotTask(EventUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        EventUploader.loadSnapshot(uploader);
    }
}
