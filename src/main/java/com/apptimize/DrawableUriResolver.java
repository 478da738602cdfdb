/*
 * Interface that converts drawables to URIs and back, exposes resources and displays a drawable.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

public interface DrawableUriResolver {
    Resources getResources();
    URI toUri(Drawable drawable);
    Drawable toDrawable(URI uri);
    void display(Drawable drawable);
}
