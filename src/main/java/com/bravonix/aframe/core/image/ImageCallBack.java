/*
 * Funnels xUtils bitmap loading into a single setImage hook: a successful load passes the decoded
 * bitmap, and a failed load passes null. Each subclass therefore decides what the view shows when
 * the bitmap is null.
 */
package com.bravonix.aframe.core.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public abstract class ImageCallBack extends BitmapLoadCallBack<ImageView> {
    @Override
    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
        setImage(container, bitmap);
    }

    @Override
    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
        setImage(container, null);
    }

    public abstract void setImage(ImageView container, Bitmap bitmap);
}
