/*
 * A labeled task that, when run, asks the image cache to make sure its directory exists.
 */
package com.apptimize;

class EnsureImageDirTask extends LabeledRunnable {
    final ImageCache cache;

    EnsureImageDirTask(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.ensureDir();
    }
}
