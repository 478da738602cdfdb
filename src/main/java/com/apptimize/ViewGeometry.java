/*
 * Helpers that measure where a view sits on screen: the summed offset of its ancestors, and its
 * visible rectangle as a JSON array.
 */
package com.apptimize;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import org.json.JSONArray;

/**
 * Where a view sits on its screen.
 */
class ViewGeometry {
    /** The position of the view's parent on the screen, so that the view's left/top plus the offset is its own. */
    static Point offset(View view) {
        Point offset = new Point();
        ViewParent parent = view.getParent();
        // Adds each ancestor's position minus its scroll, moving up the chain, and stops at the
        // first parent that isn't a View. Example: a parent at left 10 scrolled by 4 inside a
        // grandparent at left 5, unscrolled, gives x = 6 + 5 = 11.
        while (parent instanceof View) {
            View ancestor = (View) parent;
            offset.x += ancestor.getLeft() - ancestor.getScrollX();
            offset.y += ancestor.getTop() - ancestor.getScrollY();
            parent = ancestor.getParent();
        }
        return offset;
    }

    /** The part of the view that shows: left, top, right, bottom. */
    static JSONArray bounds(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return new JSONArray().put(rect.left).put(rect.top).put(rect.right).put(rect.bottom);
    }
}
