package com.apptimize;

/**
 * The version of an {@link ExperimentSyncer}'s state: its snapshot's version.
 */
class SnapshotTask implements Supplier<Long> {
    final ExperimentSyncer syncer;

    SnapshotTask(ExperimentSyncer syncer) {
        this.syncer = syncer;
    }

    @Override
    public Long get() {
        return syncer.getSnapshot().getVersion();
    }
}
