package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * ObjectVariableSupplier is a thread-safe supplier of the current value of an
 * Apptimize object variable.
 */
class ObjectVariableSupplier extends ThreadSafeSupplier {

    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    /**
     * Constructor.
     *
     * @param defaultValue Value returned when no other value is set.
     * @param apptimizeVar The object variable that represents this supplier.
     * @param options      Options passed along with the lookup.
     */
    ObjectVariableSupplier(Object defaultValue, ApptimizeVar apptimizeVar, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    /**
     * Returns the current value of the variable, or the default value when
     * the lookup does not set one.
     *
     * @return The value of the variable.
     */
    @Override
    public Object get() {
        final AtomicReference<Object> result = new AtomicReference<Object>(defaultValue);
        Apptimize.controller.getManager().runAndWait(new ObjectValueTask(this, result));
        return result.get();
    }
}
