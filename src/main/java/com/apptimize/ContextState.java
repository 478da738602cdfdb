/*
 * Thread-safe holder, locked on the instance, of one ExperimentRecord and an override flag that
 * isLocked reports.
 */
package com.apptimize;

/**
 * The record of the config that {@link RequestProcessor} keeps; while a forced remote config is in
 * place it is locked against cached ones.
 */
class ContextState {
    private ExperimentRecord record;
    private boolean override;

    synchronized ExperimentRecord getRecord() {
        return record;
    }

    synchronized void setRecord(ExperimentRecord record) {
        this.record = record;
    }

    /** Keeps the record if there is none yet, or if told to replace the one there is. */
    synchronized void offerRecord(ExperimentRecord record, boolean replace) {
        // With a record already held, offerRecord(r, false) keeps the old one and offerRecord(r,
        // true) replaces it; with none held, either call stores r.
        if (this.record == null || replace) {
            this.record = record;
        }
    }

    synchronized boolean isLocked() {
        return override;
    }

    synchronized void setOverride(boolean override) {
        this.override = override;
    }
}
