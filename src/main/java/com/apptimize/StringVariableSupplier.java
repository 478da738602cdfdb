package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * StringVariableSupplier is a thread-safe supplier of the current value of a
 * String variable.
 */
class StringVariableSupplier extends ThreadSafeSupplier<String> {

    final String varName;
    final String defaultValue;
    final ApptimizeOptions options;

    /**
     * Constructor.
     *
     * @param defaultValue Value returned when no other value is set.
     * @param varName      The variable name associated with this supplier.
     * @param options      Options passed along with the lookup.
     */
    StringVariableSupplier(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    /**
     * Returns the current value of the variable, or the default value when
     * the lookup does not set one.
     *
     * @return The value of the variable.
     */
    @Override
    public String get() {
        final AtomicReference<String> result = new AtomicReference<String>(defaultValue);
        Apptimize.controller.getManager().runAndWait(new StringValueTask(this, result));
        return result.get();
    }
}
