/*
 * Makes a WeChat share thumbnail: the bitmap is scaled to 150 by 150 and encoded as JPEG, with the
 * quality lowered by 10 each round until the bytes fit in 32 KB.
 */
package com.bravonix.aframe.core.open;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails for WeChat shares, which take at most 32 KB.
 */
public class Util {
    private static final int THUMB_SIZE = 150;
    private static final int MAX_BYTES = 32 * 1024;

    public static byte[] getThumbBitmapByteArray(Bitmap bitmap) {
        // Scales to a square whatever the aspect ratio, so a non-square image is stretched.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        byte[] bytes;
        int quality = 90;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (bytes.length > MAX_BYTES && quality > 0);
        return bytes;
    }
}
