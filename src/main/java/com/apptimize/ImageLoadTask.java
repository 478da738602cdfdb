/*
 * Task that, when run, has the image cache fetch and store the image at one URI.
 */
package com.apptimize;

import java.net.URI;

class ImageLoadTask extends LabeledRunnable {
    final ImageCache cache;
    final URI uri;

    ImageLoadTask(ImageCache cache, URI uri) {
        this.cache = cache;
        this.uri = uri;
    }

    @Override
    public void run() {
        cache.fetchAndStore(uri);
    }
}
