package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("WeakerAccess")
class OptionsMapSupplier extends ThreadSafeSupplier<Map<Long, Map<String, Object>>> {
    final ApptimizeOptions options;

    OptionsMapSupplier(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> get() {
        final AtomicReference<Map<Long, Map<String, Object>>> result =
                new AtomicReference<>(null);
        Apptimize.controller.getManager().runAndWait(
            new OptionsFetchTask(this, result)
        );
        return result.get();
    }
}
