/*
 * Reads the version from the syncer's current snapshot on every get, not from one captured at
 * construction.
 */
package com.apptimize;

/**
 * The version of an {@link ExperimentSyncer}'s state: its snapshot's version.
 */
class SnapshotVersionSupplier implements Supplier<Long> {
    final ExperimentSyncer syncer;

    SnapshotVersionSupplier(ExperimentSyncer syncer) {
        this.syncer = syncer;
    }

    @Override
    public Long get() {
        return syncer.getSnapshot().getVersion();
    }
}
