/*
 * An immutable pair that carries a snapshot and the processed config snapshot together.
 */
package com.apptimize;

class ProcessResult {
    final Snapshot snapshot;
    final ConfigSnapshot config;

    ProcessResult(Snapshot snapshot, ConfigSnapshot config) {
        this.snapshot = snapshot;
        this.config = config;
    }
}
