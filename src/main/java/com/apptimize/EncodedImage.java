package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/** A JPEG made by BitmapCompressor: its bytes, the bounds it covers in the scaled image, the scale, and whether it was cropped. */
class EncodedImage {
    static boolean DEBUG;
    final BitmapCompressor compressor;
    ByteArrayOutputStream data;
    Rect bounds;
    double scale;
    boolean cropped;

    EncodedImage(BitmapCompressor compressor) {
        this.compressor = compressor;
    }
}
