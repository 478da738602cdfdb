package com.apptimize;

import java.net.URI;

class UriTask implements Runnable {

    final ImageCache2 imageCache;
    final URI uri;

    UriTask(ImageCache2 imageCache, URI uri) {
        this.imageCache = imageCache;
        this.uri = uri;
    }

    @Override
    public void run() {
        imageCache.finishLoad(uri, null);
    }

}
