/*
 * Scans every pixel of a bitmap once and returns the smallest rectangle that holds all pixels
 * whose alpha is not zero, or null when the bitmap is fully transparent.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * Finds the part of a bitmap that holds content: the bounds of its pixels that are not fully transparent.
 */
class ContentBoundsDetector {
    Rect findContentBounds(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies the whole bitmap into one int per pixel, row by row with a stride of width, so
        // memory grows with width times height.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right stays -1 only if no pixel had a non-zero alpha.
        if (right < 0) {
            return null;
        }
        // Rect's right and bottom are exclusive, hence the +1; a bitmap whose only visible pixel
        // is at (3, 5) gives Rect(3, 5, 4, 6).
        return new Rect(left, top, right + 1, bottom + 1);
    }
}
