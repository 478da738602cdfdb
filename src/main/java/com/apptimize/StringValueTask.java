/*
 * Looks the variable up by a qualified name built from the simple name of String, a null second
 * part and supplier.varName.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a string variable from the processed config, on the SDK's thread; leaves the default if none is set.
 */
class StringValueTask implements Runnable {
    final StringVariableSupplier supplier;
    final AtomicReference<String> result;

    StringValueTask(StringVariableSupplier supplier, AtomicReference<String> result) {
        this.supplier = supplier;
        this.result = result;
    }

    @Override
    public void run() {
        ConfigSnapshot snapshot = Apptimize.controller.getRequestProcessor().getConfigSnapshot();
        ConfigValue value = snapshot == null ? null
                : snapshot.findValue(VariantItem.buildQualifiedName(String.class.getSimpleName(), null, supplier.varName));
        // Only a String value is stored; a missing snapshot, a missing value or a value of another
        // type leaves result untouched.
        if (value != null && value.getValue() instanceof String) {
            result.set((String) value.getValue());
        }
    }
}
