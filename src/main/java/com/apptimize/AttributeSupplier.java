package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * AttributeSupplier is a thread-safe Supplier that fetches the current value of a given
 * Apptimize attribute.
 */
class AttributeSupplier extends ThreadSafeSupplier<Object> {

    final String attributeName;

    /**
     * Constructor.
     *
     * @param attributeName attribute for this supplier to fetch
     */
    AttributeSupplier(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public Object get() {
        final AtomicReference<Object> result = new AtomicReference<Object>(null);
        Apptimize.controller.getManager().runAndWait(new AttributeValueTask(this, result));
        return result.get();
    }
}
