package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

public interface DrawableUriResolver {
    Resources getResources();
    URI toUri(Drawable from);
    Drawable toDrawable(URI from);
    void display(Drawable drawable);
}
