package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * DoubleVariableSupplier is a thread-safe supplier of the current value of a
 * double variable.
 */
class DoubleVariableSupplier extends ThreadSafeSupplier<Double> {

    final String varName;
    final double defaultValue;
    final ApptimizeOptions options;

    /**
     * Constructor.
     *
     * @param defaultValue Value returned when no other value is set.
     * @param varName      The variable name we are associated with.
     * @param options      Options passed along with the lookup.
     */
    DoubleVariableSupplier(double defaultValue, String varName, ApptimizeOptions options) {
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
    public Double get() {
        final AtomicReference<Double> result = new AtomicReference<Double>(defaultValue);
        Apptimize.controller.getManager().runAndWait(new DoubleValueTask(this, result));
        return result.get();
    }
}
