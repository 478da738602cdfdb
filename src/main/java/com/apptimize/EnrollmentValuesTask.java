/*
 * Reads the experiment syncer's current snapshot and publishes a fresh map into the shared
 * reference that the supplier waits on.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lists, by experiment id, the values recorded for the user's enrollments, on the SDK's thread.
 */
class EnrollmentValuesTask implements Runnable {
    final EnrollmentValuesSupplier supplier;
    final AtomicReference<Map<Long, Map<String, Object>>> result;

    EnrollmentValuesTask(EnrollmentValuesSupplier supplier, AtomicReference<Map<Long, Map<String, Object>>> result) {
        this.supplier = supplier;
        this.result = result;
    }

    @Override
    public void run() {
        // The map is built fresh, so an empty snapshot gives an empty map rather than null.
        Map<Long, Map<String, Object>> values = new HashMap<>();
        for (Map.Entry<Long, ExperimentEntry> entry
                : Apptimize.controller.getExperimentSyncer().getSnapshot().getExperiments().entrySet()) {
            // getValues already returns a copy; copying it again into an Object-valued map fits
            // the result type. For example, experiment 12 with clicks 3.0 gives {12: {clicks:
            // 3.0}}.
            values.put(entry.getKey(), new HashMap<String, Object>(entry.getValue().tracker.getValues()));
        }
        // Set last, so the reader only ever sees a finished map.
        result.set(values);
    }
}
