/*
 * Storage adapter keyed "version" whose getValue reads the current snapshot's version on each
 * save; shouldClear always returns false.
 */
package com.apptimize;

/**
 * Stores the version of an {@link ExperimentSyncer}'s snapshot beside it; the snapshot carries its
 * version itself, so a loaded one is not applied.
 */
class SnapshotVersionValue implements ValueReader<Long> {
    private final ExperimentSyncer syncer;

    SnapshotVersionValue(ExperimentSyncer syncer) {
        this.syncer = syncer;
    }

    @Override
    public String getKey() {
        return "version";
    }

    @Override
    public void apply(Long value) {
    }

    @Override
    public boolean shouldClear() {
        return false;
    }

    @Override
    public Long getValue() {
        return syncer.getSnapshot().getVersion();
    }
}
