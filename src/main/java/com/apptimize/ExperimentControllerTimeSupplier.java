/*
 * Supplies the variant store's timestamp as a Long, converted by StreamUtil.toLong and read again
 * on every call.
 */
package com.apptimize;

class ExperimentControllerTimeSupplier implements Supplier<Long> {
    final ExperimentController controller;

    ExperimentControllerTimeSupplier(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public Long get() {
        return StreamUtil.toLong(controller.variantStore.getTimestamp());
    }
}
