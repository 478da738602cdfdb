/*
 * Supplies a map of instant-update or winner info by running a task through the controller's
 * manager.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Supplies a map of instant update or winner info.
 */
class InstantUpdateMapSupplier extends ThreadSafeSupplier<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> {

    final ApptimizeOptions options;

    /**
     * Constructor.
     */
    InstantUpdateMapSupplier(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> get() {
        // The reference starts as null, so get returns null when the task never sets it.
        final AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>> result =
                new AtomicReference<Map<String, ApptimizeInstantUpdateOrWinnerInfo>>(null);
        Apptimize.controller.getManager().runAndWait(new InstantUpdateInfoTask(this, result));
        return result.get();
    }
}
