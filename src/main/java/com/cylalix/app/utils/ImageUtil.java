package com.cylalix.app.utils;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Sizes for decoding large photos and the rotation a photo's EXIF data asks for.
 */
public class ImageUtil {

    /**
     * The inSampleSize that brings the picture within minSideLength (-1: no limit) and
     * maxNumOfPixels (-1: no limit): a power of two up to 8, then a multiple of 8.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Example: 3 becomes 4, and 10 becomes 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound keeps the pixel count: 4000x3000 with a limit of 1,000,000 gives
        // ceil(sqrt(12)) = 4. upperBound keeps the shorter side: with minSideLength 500 it is
        // min(8, 6) = 6.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the two limits conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 0, 90, 180 or 270: how far the photo at path must be turned to stand upright.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                // Mirrored and transposed orientations also give 0.
                return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF cannot be read counts as upright.
            return 0;
        }
    }
}
