package com.apptimize;

import java.net.URI;

class UriTask implements Runnable {

    final DrawableCache imageCache;
    final URI uri;

    UriTask(DrawableCache imageCache, URI uri) {
        this.imageCache = imageCache;
        this.uri = uri;
    }

    @Override
    public void run() {
        imageCache.finishLoad(uri, null);
    }

}
