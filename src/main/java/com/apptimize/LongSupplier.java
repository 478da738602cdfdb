package com.apptimize;

class LongSupplier implements Supplier<Long> {
    final ExperimentController controller;

    LongSupplier(ExperimentController controller) {
        this.controller = controller;
    }

    @Override
    public Long get() {
        return StreamUtil.toLong(controller.variantStore.getTimestamp());
    }
}
