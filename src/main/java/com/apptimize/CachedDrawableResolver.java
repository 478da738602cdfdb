package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

/**
 * Resolves image URIs to the drawables that ImageCache2 has loaded, and back.
 */
class CachedDrawableResolver implements DrawableUriResolver {
    final ImageCache2 owner;

    CachedDrawableResolver(ImageCache2 owner) {
        this.owner = owner;
    }

    @Override
    public Resources getResources() {
        return owner.getResources();
    }

    @Override
    public URI toUri(Drawable drawable) {
        return owner.uriByDrawable.get(drawable);
    }

    @Override
    public Drawable toDrawable(URI uri) {
        return owner.drawables.get(uri);
    }

    @Override
    public void display(Drawable drawable) {
        Logger.verbose(ImageCache2.tag, "Showing " + owner.uriByDrawable.get(drawable));
    }
}
