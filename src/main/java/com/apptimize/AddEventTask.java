/*
 * Fixes the uploader, builder and sync mode at construction, so that processEvent can run later on
 * whichever executor runs this task.
 */
package com.apptimize;

/** Adds an event on the uploader's worker. */
class AddEventTask extends LabeledRunnable {
    final EventUploader uploader;
    final AbstractBuilder<?, ?> builder;
    final SyncMode mode;

    AddEventTask(EventUploader uploader, AbstractBuilder<?, ?> builder, SyncMode mode) {
        this.uploader = uploader;
        this.builder = builder;
        this.mode = mode;
    }

    @Override
    public void run() {
        EventUploader.processEvent(uploader, builder, mode);
    }
}
