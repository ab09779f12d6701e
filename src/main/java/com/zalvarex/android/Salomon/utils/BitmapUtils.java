/*
 * Rotates a bitmap, scales it so it fully covers the target size, and centre-crops the overflow,
 * so the result is exactly dstWidth by dstHeight. A static transferBitmap slot is also held and
 * shared by any code in the process that reads or writes it.
 */
package com.zalvarex.android.Salomon.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

    public static Bitmap transferBitmap = null;

    public static Bitmap scaleAndCropToSize(Bitmap bmp, int dstWidth, int dstHeight, int rotation) {

        Bitmap rotatedImage = bmp;

        if (rotation != 0) {

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            Matrix mtx = new Matrix();
            mtx.postRotate(rotation);

            // With filter set to true, the rotated pixels are smoothed; a 90 or 270 degree
            // rotation swaps the width and height used in the ratios below.
            rotatedImage = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
        }

        double originRatio = (double)rotatedImage.getWidth() / (double)rotatedImage.getHeight();
        double destinationRatio = (double)dstWidth / (double)dstHeight;

        double scale;
        double newWidth;
        double newHeight;

        double offsetX = 0.0d;
        double offsetY = 0.0d;

        // Example: a 400x300 source going into 100x100 has a destination ratio of 1.0, which is
        // not above 1.33, so height fits. The scale is 1/3, newWidth is 133.3, and offsetX is
        // 16.67, so the crop starts at x 16, width 100, inside the 133px scaled image.
        if (destinationRatio > originRatio) {
            // Fit along the horizontal dimension
            scale = (double)dstWidth / (double)rotatedImage.getWidth();
            newWidth = dstWidth;
            newHeight = rotatedImage.getHeight() * scale;
            offsetY = (newHeight - (double)dstHeight) / 2.0d;
        }
        else {
            // Fit along the vertical dimension
            scale = (double)dstHeight / (double)rotatedImage.getHeight();
            newWidth = rotatedImage.getWidth() * scale;
            newHeight = dstHeight;
            offsetX = (newWidth - (double)dstWidth) / 2.0d;
        }

        Bitmap scaledImage = Bitmap.createScaledBitmap(rotatedImage, (int)newWidth, (int)newHeight, true);

        // The offsets are truncated toward zero, so the crop leans by up to one pixel to the left
        // or top of true centre.
        return Bitmap.createBitmap(scaledImage, (int)offsetX, (int)offsetY, dstWidth, dstHeight);
    }
}
