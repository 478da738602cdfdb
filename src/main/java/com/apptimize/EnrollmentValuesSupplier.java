/*
 * Gets the values recorded for each enrollment by running an EnrollmentValuesTask through the
 * controller's manager, blocking the caller until the task finishes.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("WeakerAccess")
class EnrollmentValuesSupplier extends ThreadSafeSupplier<Map<Long, Map<String, Object>>> {
    final ApptimizeOptions options;

    EnrollmentValuesSupplier(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> get() {
        // The AtomicReference carries the map from the thread that runs the task back to the
        // caller; it stays null if the task never sets it.
        final AtomicReference<Map<Long, Map<String, Object>>> result =
                new AtomicReference<>(null);
        Apptimize.controller.getManager().runAndWait(
            new EnrollmentValuesTask(this, result)
        );
        return result.get();
    }
}
