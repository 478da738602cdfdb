/*
 * Mutable holder whose fields other than the compressor are filled after construction: the JPEG
 * output stream, the part of the screen it covers, the scale factor and a root flag.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * A screenshot compressed by {@link BitmapCompressor}: the JPEG bytes, the part of the scaled screen they show, and
 * the scale from the screen.
 */
class CompressedImage {
    final BitmapCompressor compressor;
    ByteArrayOutputStream data;
    Rect rect;
    double scale;
    boolean isRoot;

    CompressedImage(BitmapCompressor compressor) {
        this.compressor = compressor;
    }
}
