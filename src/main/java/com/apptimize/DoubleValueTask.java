/*
 * Looks up a Double-typed variable by its qualified name in the request processor's current config
 * snapshot and writes it into the shared AtomicReference; the reference is left untouched when
 * there is no snapshot, no value or a value that isn't a number.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a double variable from the processed config, on the SDK's thread; leaves the default if none is set.
 */
class DoubleValueTask implements Runnable {
    final DoubleVariableSupplier supplier;
    final AtomicReference<Double> result;

    DoubleValueTask(DoubleVariableSupplier supplier, AtomicReference<Double> result) {
        this.supplier = supplier;
        this.result = result;
    }

    @Override
    public void run() {
        ConfigSnapshot snapshot = Apptimize.controller.getRequestProcessor().getConfigSnapshot();
        ConfigValue value = snapshot == null ? null
                : snapshot.findValue(VariantItem.buildQualifiedName(Double.class.getSimpleName(), null, supplier.varName));
        // Any Number is accepted, so an integer stored in the config still becomes a double, while
        // a text value is skipped.
        if (value != null && value.getValue() instanceof Number) {
            result.set(((Number) value.getValue()).doubleValue());
        }
    }
}
