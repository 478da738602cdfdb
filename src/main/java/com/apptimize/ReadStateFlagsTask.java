/*
 * Builds a set of metadata state flags from the request processor's current config snapshot. It
 * hands the set to the waiting caller through an AtomicReference.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the state of the SDK's experiment config, on the SDK's thread.
 */
class ReadStateFlagsTask implements Runnable {
    final MetadataStateFlagsProvider provider;
    final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result;

    ReadStateFlagsTask(MetadataStateFlagsProvider provider,
                       AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> result) {
        this.provider = provider;
        this.result = result;
    }

    @Override
    public void run() {
        // Starts empty, so before any snapshot exists the caller receives an empty set, not null.
        EnumSet<Apptimize.ApptimizeMetadataStateFlags> flags = EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class);
        ConfigSnapshot snapshot = Apptimize.controller.getRequestProcessor().getConfigSnapshot();
        if (snapshot != null) {
            flags.add(Apptimize.ApptimizeMetadataStateFlags.PROCESSED);
            // FORCED is only ever added together with PROCESSED, and only when the snapshot
            // reports tracking enabled.
            if (snapshot.isTrackingEnabled()) {
                flags.add(Apptimize.ApptimizeMetadataStateFlags.FORCED);
            }
        }
        // Published once, at the end, so a reader never sees a half-built set.
        result.set(flags);
    }
}
