/*
 * Carries an uploader and a set of source types to a worker thread, where it calls
 * EventUploader.flushBuffered with them.
 */
package com.apptimize;

import java.util.Set;

/** Commits the held-back events of the given sources on the uploader's worker. */
class ReleaseBufferedTask extends LabeledRunnable {
    final EventUploader uploader;
    final Set<SourceType> sources;

    ReleaseBufferedTask(EventUploader uploader, Set<SourceType> sources) {
        this.uploader = uploader;
        this.sources = sources;
    }

    @Override
    public void run() {
        EventUploader.flushBuffered(uploader, sources);
    }
}
