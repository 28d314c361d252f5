package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

    private ImageCropper cropper;

    public BitmapCompressor() {
        cropper = new ImageCropper();
    }

    /**
     *
     * Compresses a scaled Bitmap without cropping.
     *
     * @param bitmap Bitmap to compress
     * @param shouldBlackout selects the lower JPEG quality
     * @return Resulting EncodedImage.
     */
    public EncodedImage compressBitmap(Bitmap bitmap, boolean shouldBlackout) {
        boolean DEBUG_FLAG = EncodedImage.DEBUG;

        // Calculate scale factor
        double scalingFactor = computeScale(bitmap);

        // Use low quality setting if shouldBlackout is set
        int quality = 80;
        if (shouldBlackout) {
            quality = 30;
        }

        // Scale down bitmap
        Bitmap sizedBitmap = scaleBitmap(bitmap, scalingFactor);

        // Calculate bounds
        Rect bounds = new Rect(0, 0, sizedBitmap.getWidth(), sizedBitmap.getHeight());

        // No cropping in this compression method, the bounds cover the whole image
        EncodedImage res = buildResult(sizedBitmap, scalingFactor, bounds, false, quality);
        if (DEBUG_FLAG) {
            boolean FLIP_FLAG = BaseTask.enabled;
            BaseTask.enabled = !FLIP_FLAG;
        }
        return res;
    }

    public EncodedImage compressWithCrop(Bitmap bitmap) {
        // Calculate scale factor
        double scalingFactor = computeScale(bitmap);

        // Scale operation, bitmap is now sized to max 700px while maintaining aspect ratio
        Bitmap sizedBitmap = scaleBitmap(bitmap, scalingFactor);

        // Do image cropping operation
        Rect bounds = cropper.detectBounds(sizedBitmap);

        // If cropper returns null EncodedImage will be null
        if (bounds == null)
            return null;

        sizedBitmap = cropBitmap(sizedBitmap, bounds);

        // Build result with cropping
        return buildResult(sizedBitmap, scalingFactor, bounds, true, 80);
    }

    /**
     * Crops a bitmap to the given bounds
     */
    private Bitmap cropBitmap(Bitmap original, Rect crop) {
        Bitmap sizedBitmap = Bitmap.createBitmap(
                original,
                crop.left,
                crop.top,
                crop.right - crop.left,
                crop.bottom - crop.top);

        return sizedBitmap;
    }

    /**
     * Scales a bitmap up or down
     */
    private Bitmap scaleBitmap(Bitmap original, double scale) {
        int targetHeight = (int) (original.getHeight() * scale + 0.5);
        int targetWidth = (int) (original.getWidth() * scale + 0.5);

        return Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
    }

    /**
     * Calculates the scale factor for a bitmap resize operation to resize to 700px
     */
    private double computeScale(Bitmap original) {
        int maxRawSize = 700;

        int rawWidth = original.getWidth();
        int rawHeight = original.getHeight();

        int targetSize = Math.max(rawWidth, rawHeight);

        return (double) maxRawSize / (double) targetSize;
    }

    /**
     * Builds an EncodedImage instance
     */
    private EncodedImage buildResult(Bitmap image, double scale, Rect bounds, boolean cropped, int quality) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, result);

        EncodedImage resultImage = new EncodedImage(this);

        resultImage.data = result;
        resultImage.bounds = bounds;
        resultImage.scale = scale;
        resultImage.cropped = cropped;

        return resultImage;
    }
}
