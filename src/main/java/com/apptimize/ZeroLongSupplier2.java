package com.apptimize;

@SuppressWarnings("WeakerAccess")
class ZeroLongSupplier2 implements Supplier<Long> {
    final Walk walk;

    ZeroLongSupplier2(Walk walk) {
        this.walk = walk;
    }

    @Override
    public Long get() {
        return 0L;
    }
}
