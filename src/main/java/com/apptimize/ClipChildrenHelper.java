/*
 * Static wrapper that reads a ViewGroup's clip-children flag, with the API-level lint warning
 * suppressed.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

class ClipChildrenHelper {

    @SuppressLint("NewApi")
    public static boolean isClipChildren(ViewGroup viewGroup) {
        return viewGroup.getClipChildren();
    }

}
