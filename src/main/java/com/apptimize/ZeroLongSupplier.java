package com.apptimize;

class ZeroLongSupplier implements Supplier<Long> {

    final private ImageCache2 imageCache;

    ZeroLongSupplier(ImageCache2 imageCache) {
        this.imageCache = imageCache;
    }


    /** Always returns zero. */
    @Override
    public Long get() {
        return 0L;
    }
}
