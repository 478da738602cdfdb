/*
 * Passes each image load result, a bitmap or null, together with its URI to the owning
 * DrawableCache's finishLoad.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Hands an image that ImageCache has read or downloaded (null when it failed) back to its DrawableCache.
 */
class ImageListener {
    final DrawableCache owner;

    ImageListener(DrawableCache owner) {
        this.owner = owner;
    }

    void onImageLoaded(URI uri, Bitmap bitmap) {
        owner.finishLoad(uri, bitmap);
    }
}
