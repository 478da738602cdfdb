package com.apptimize;

class ZeroLongSupplier implements Supplier<Long> {

    final private DrawableCache imageCache;

    ZeroLongSupplier(DrawableCache imageCache) {
        this.imageCache = imageCache;
    }


    /** Always returns zero. */
    @Override
    public Long get() {
        return 0L;
    }
}
