/*
 * A supplier whose get returns the boxed long 0 on every call, whatever cache it was given.
 */
package com.apptimize;

class ZeroLongSupplier implements Supplier<Long> {

    final private DrawableCache drawableCache;

    ZeroLongSupplier(DrawableCache drawableCache) {
        this.drawableCache = drawableCache;
    }


    /** Always returns zero. */
    @Override
    public Long get() {
        return 0L;
    }
}
