/*
 * Hands a StringFetchTask to the manager's runAndWait and returns what the task left in the shared
 * reference, or null if it left nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

class UserIdSupplier extends ThreadSafeSupplier<String> {

    @Override
    public String get() {
        final AtomicReference<String> valueRef = new AtomicReference<>(null);
        Apptimize.controller.getManager().runAndWait(
            new StringFetchTask(this, valueRef)
        );
        return valueRef.get();
    }
}
