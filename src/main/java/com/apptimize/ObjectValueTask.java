/*
 * A runnable that looks up a variable's qualified name in the current config snapshot and stores
 * the unwrapped value into a shared AtomicReference. A missing snapshot, a missing value or null
 * content returns early and leaves the reference untouched.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * Reads a dynamic variable from the processed config, on the SDK's thread; leaves the default if none is set.
 */
class ObjectValueTask implements Runnable {
    final ObjectVariableSupplier supplier;
    final AtomicReference<Object> result;

    ObjectValueTask(ObjectVariableSupplier supplier, AtomicReference<Object> result) {
        this.supplier = supplier;
        this.result = result;
    }

    @Override
    public void run() {
        ConfigSnapshot snapshot = Apptimize.controller.getRequestProcessor().getConfigSnapshot();
        ConfigValue value = snapshot == null ? null
                : snapshot.findValue(ApptimizeVarAccessor.getQualifiedName(supplier.apptimizeVar));
        if (value == null || value.getValue() == null) {
            return;
        }
        try {
            // If unwrapping fails, a warning is logged under the variable's name and the reference
            // keeps its previous content.
            result.set(JsonUtil.unwrap(value.getValue()));
        } catch (JSONException e) {
            Logger.warn(Apptimize.logTag, ApptimizeVarAccessor.getName(supplier.apptimizeVar), e);
        }
    }
}
