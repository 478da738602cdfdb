/*
 * Looks the supplier's attribute name up under ExperimentKey.DEFAULTS in the experiment
 * controller, and publishes the result through an AtomicReference that the caller, on another
 * thread, reads once the task has run.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a user attribute that the SDK keeps, on the SDK's thread.
 */
class AttributeValueTask implements Runnable {
    final AttributeSupplier supplier;
    final AtomicReference<Object> result;

    AttributeValueTask(AttributeSupplier supplier, AtomicReference<Object> result) {
        this.supplier = supplier;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(Apptimize.controller.getExperimentController().getValue(ExperimentKey.DEFAULTS, supplier.attributeName));
    }
}
