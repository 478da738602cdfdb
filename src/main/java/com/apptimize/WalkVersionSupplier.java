/*
 * Supplies a constant version of 0 for its walk on every call.
 */
package com.apptimize;

@SuppressWarnings("WeakerAccess")
class WalkVersionSupplier implements Supplier<Long> {
    final Walk walk;

    WalkVersionSupplier(Walk walk) {
        this.walk = walk;
    }

    @Override
    public Long get() {
        return 0L;
    }
}
