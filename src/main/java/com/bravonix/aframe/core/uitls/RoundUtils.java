/*
 * Draws solid-colour shapes into new ARGB_8888 bitmaps with an anti-aliased paint, either a
 * rectangle with rounded corners or a circle. The colour is text that Color.parseColor reads, such
 * as "#RRGGBB"; the parts outside the shape stay transparent.
 */
package com.bravonix.aframe.core.uitls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bravonix.aframe.core.CoreApplication;

/**
 * Bitmaps of a plain colour with round corners or as a circle.
 */
public class RoundUtils {

    protected static Context getContext() {
        return CoreApplication.getApplication();
    }

    /**
     * radiusDimen is a dimen resource id giving the corner radius.
     */
    public static Bitmap getColorRoundBitmap(int width, int height, String color, int radiusDimen) {
        // getDimension gives pixels for the current screen density, so 4dp on a 2x screen becomes
        // 8.
        float radius = getContext().getResources().getDimension(radiusDimen);
        // Sizes below 1 are raised to 1, because createBitmap throws for zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, getPaint(color));
        return bitmap;
    }

    public static Bitmap getColorCircleBitmap(int diameter, String color) {
        int d = Math.max(diameter, 1);
        Bitmap bitmap = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        // Centre and radius are half the side, so the circle touches all four edges.
        new Canvas(bitmap).drawCircle(d / 2f, d / 2f, d / 2f, getPaint(color));
        return bitmap;
    }

    private static Paint getPaint(String color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // parseColor throws IllegalArgumentException for text it cannot read, such as a colour
        // without its leading '#'.
        paint.setColor(Color.parseColor(color));
        return paint;
    }
}
