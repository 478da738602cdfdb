package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Hands an image that ImageCache has read or downloaded (null when it failed) back to its ImageCache2.
 */
class ImageListener {
    final ImageCache2 owner;

    ImageListener(ImageCache2 owner) {
        this.owner = owner;
    }

    void onImageLoaded(URI uri, Bitmap bitmap) {
        owner.finishLoad(uri, bitmap);
    }
}
