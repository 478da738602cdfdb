/*
 * Reads the current config snapshot through the global controller's request processor and stores
 * its user id in the shared AtomicReference. When there is no snapshot, the reference keeps
 * whatever it held, so a value the caller put there beforehand survives.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the user id of the processed config, on the SDK's thread.
 */
class StringFetchTask implements Runnable {
    final UserIdSupplier supplier;
    final AtomicReference<String> result;

    StringFetchTask(UserIdSupplier supplier, AtomicReference<String> result) {
        this.supplier = supplier;
        this.result = result;
    }

    @Override
    public void run() {
        ConfigSnapshot snapshot = Apptimize.controller.getRequestProcessor().getConfigSnapshot();
        if (snapshot != null) {
            result.set(snapshot.getUserId());
        }
    }
}
