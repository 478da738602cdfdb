/*
 * Builds a map from element key to winner or instant-update info out of the current processed
 * config, then publishes it through the atomic reference. If there is no snapshot or no
 * definitions, the reference is left untouched and keeps whatever it held before.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lists, by key, the winners and instant updates that the processed config applies, on the SDK's thread.
 */
class InstantUpdateInfoTask implements Runnable {
    final InstantUpdateMapSupplier supplier;
    final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result;

    InstantUpdateInfoTask(InstantUpdateMapSupplier supplier,
                          AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result) {
        this.supplier = supplier;
        this.result = result;
    }

    @Override
    public void run() {
        ConfigSnapshot snapshot = Apptimize.controller.getRequestProcessor().getConfigSnapshot();
        if (snapshot == null || snapshot.getDefinitions() == null) {
            return;
        }
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> infos = new HashMap<>();
        for (ConfigElement element : snapshot.getDefinitions().getElements()) {
            // Only scope entries whose id appears among the snapshot's timestamp values are
            // listed; all other elements are skipped.
            if (element instanceof ScopeEntry && snapshot.getTimestamps().containsValue(((ScopeEntry) element).getId())) {
                // If two entries share a key, the one that comes later in element order replaces
                // the earlier one.
                infos.put(element.getKey(), new ApptimizeInstantUpdateOrWinnerInfo(((ScopeEntry) element).getId()));
            }
        }
        result.set(infos);
    }
}
