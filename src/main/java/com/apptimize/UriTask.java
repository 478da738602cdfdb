/*
 * Runnable that tells the drawable cache the load of its URI has finished, passing null as the
 * loaded result.
 */
package com.apptimize;

import java.net.URI;

class UriTask implements Runnable {

    final DrawableCache drawableCache;
    final URI uri;

    UriTask(DrawableCache drawableCache, URI uri) {
        this.drawableCache = drawableCache;
        this.uri = uri;
    }

    @Override
    public void run() {
        drawableCache.finishLoad(uri, null);
    }

}
