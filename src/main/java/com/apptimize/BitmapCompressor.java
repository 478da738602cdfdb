/*
 * Scales a bitmap so its longer side becomes 700 pixels, then JPEG-compresses it into a
 * CompressedImage. The CompressedImage also records the scale, a rectangle and whether the image
 * is a root image. compressForUpload keeps the whole scaled frame. compressCropped cuts the scaled
 * frame down to the bounds that a ContentBoundsDetector finds.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
    private ContentBoundsDetector detector = new ContentBoundsDetector();

    /**
     * Ratio that maps the longer side to 700. A 1400x1000 bitmap gives 0.5 and a 350x200 one gives
     * 2.0, so small images are enlarged.
     */
    private double computeScale(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int size = Math.max(width, height);
        final double maxSize = 700.0;
        return maxSize / size;

    }

    private Bitmap scaleBitmap(Bitmap bitmap, double scale) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 333 * 0.5 + 0.5 = 167.0
        // becomes 167.
        int height = (int) (bitmap.getHeight() * scale + 0.5);
        int width = (int) (bitmap.getWidth() * scale + 0.5);
        return Bitmap.createScaledBitmap(
                bitmap,
                width,
                height,
                true);
    }

    private CompressedImage buildResult(Bitmap bitmap, double scale, Rect rect, boolean isRoot, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        CompressedImage result = new CompressedImage(this);
        result.data = stream;
        result.rect = rect;
        result.scale = scale;
        result.isRoot = isRoot;
        return result;
    }

    public CompressedImage compressForUpload(Bitmap bitmap, boolean forSubview) {
        double scale = computeScale(bitmap);
        // Subviews are encoded at JPEG quality 30, full frames at 80.
        int quality = (forSubview ? 30 : 80);
        Bitmap scaledBitmap = scaleBitmap(bitmap, scale);
        Rect rect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        return buildResult(scaledBitmap, scale, rect, true, quality);
    }

    public CompressedImage compressCropped(Bitmap bitmap) {
        double scale = computeScale(bitmap);
        Bitmap scaledBitmap = scaleBitmap(bitmap, scale);
        // Bounds are found on the scaled bitmap, so the rectangle is in scaled coordinates. A null
        // result makes this method return null instead of an image.
        Rect rect = detector.findContentBounds(scaledBitmap);
        if (rect != null) {
            return buildResult(cropBitmap(scaledBitmap, rect), scale, rect, false, 80);
        }
        return null;

    }

    private Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }
}
