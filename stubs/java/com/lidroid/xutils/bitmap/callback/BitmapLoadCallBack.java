// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// BitmapLoadCallBack: receives the outcome of BitmapUtils.display on the main thread, instead of
// BitmapUtils setting the bitmap on the view itself.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    /**
     * @param drawable the image to show for a failed load; null, as none is configured
     */
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
