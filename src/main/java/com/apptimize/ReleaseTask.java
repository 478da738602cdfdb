package com.apptimize;

class ReleaseTask extends Task {
    final ImageCache cache;

    ReleaseTask(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.release();
    }
}
