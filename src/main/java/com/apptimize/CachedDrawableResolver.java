/*
 * Implements DrawableUriResolver by reading two maps on DrawableCache, uriByDrawable to go from a
 * drawable to its URI and drawables to go from a URI to its drawable, and passes getResources
 * through to the cache.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

/**
 * Resolves image URIs to the drawables that DrawableCache has loaded, and back.
 */
class CachedDrawableResolver implements DrawableUriResolver {
    final DrawableCache owner;

    CachedDrawableResolver(DrawableCache owner) {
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
        // Only writes a verbose log line with the drawable's URI; nothing is drawn here.
        Logger.verbose(DrawableCache.tag, "Showing " + owner.uriByDrawable.get(drawable));
    }
}
