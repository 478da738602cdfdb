/*
 * When run, passes the uploader and id fixed at construction to EventUploader.applyIdentifier.
 */
package com.apptimize;

/** Sets the user id on the uploader's worker. */
class SetIdentifierTask extends LabeledRunnable {
    final EventUploader uploader;
    final String id;

    SetIdentifierTask(EventUploader uploader, String id) {
        this.uploader = uploader;
        this.id = id;
    }

    @Override
    public void run() {
        EventUploader.applyIdentifier(uploader, id);
    }
}
