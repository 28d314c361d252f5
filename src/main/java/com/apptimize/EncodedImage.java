package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** A JPEG made by BitmapCompressor: its bytes, the bounds it covers in the scaled image, the scale, and whether it was cropped. */
class EncodedImage {
    static boolean DEBUG;
    ByteArrayOutputStream data;
    Rect bounds;
    double scale;
    boolean cropped;

    EncodedImage(BitmapCompressor compressor) {
    }

    /** The JPEG bytes as Base64 text (Base64OutputStream, encoding, no line breaks). */
    String toBase64() throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        Base64OutputStream out = new Base64OutputStream(text, 1);
        data.writeTo(out);
        out.close();
        return text.toString("US-ASCII");
    }
}
