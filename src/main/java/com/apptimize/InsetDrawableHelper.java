/*
 * Static wrapper that returns the drawable held inside an InsetDrawable, with the API-level lint
 * warning suppressed.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

class InsetDrawableHelper {

    @SuppressLint("NewApi")
    public static Drawable getInnerDrawable(InsetDrawable drawable) {
        return drawable.getDrawable();
    }

}
