package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads a user attribute that the SDK keeps, on the SDK's thread.
 */
class AttributeValueTask implements Runnable {
    final AttributeSupplier outer;
    final AtomicReference<Object> result;

    AttributeValueTask(AttributeSupplier outer, AtomicReference<Object> result) {
        this.outer = outer;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(Apptimize.controller.getExperimentController().getValue(ExperimentKey.DEFAULTS, outer.attributeName));
    }
}
