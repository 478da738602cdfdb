/*
 * Returns the decor view of a Dialog's window or the root view of a PopupWindow's content. It
 * returns null for any other object, for null, and when the window or content is missing.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

/**
 * Finds the root view of a dialog or popup window.
 */
class ViewLookup {
    static View find(Object window) {
        if (window instanceof Dialog) {
            Window w = ((Dialog) window).getWindow();
            return w == null ? null : w.getDecorView();
        }
        if (window instanceof PopupWindow) {
            View content = ((PopupWindow) window).getContentView();
            return content == null ? null : content.getRootView();
        }
        return null;
    }
}
