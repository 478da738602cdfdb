package com.apptimize;

class ReleaseTask extends LabeledRunnable {
    final ImageCache cache;

    ReleaseTask(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.ensureDir();
    }
}
