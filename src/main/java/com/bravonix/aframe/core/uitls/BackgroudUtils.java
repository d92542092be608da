/*
 * Builds view backgrounds and loads remote images into ImageViews. Coloured rounded and circular
 * backgrounds come from bitmaps made by the inherited RoundUtils helpers and are set as
 * BitmapDrawables, and the rounded variant waits for layout when the view's size is not yet fixed.
 * The image loaders share one path: an empty URL shows the default resource at once. Otherwise the
 * CoreCache BitmapUtils loads the image, and a callback falls back to the default when the bitmap
 * is null, or resizes the view from the bitmap's dimensions and then shows it.
 */
package com.bravonix.aframe.core.uitls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.image.ImageCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;

public class BackgroudUtils extends RoundUtils {

    /**
     * The result is in pixels, because Resources.getDimension converts the dimension resource for
     * the current display.
     */
    protected static float getDimension(int id) {
        return getContext().getResources().getDimension(id);
    }

    protected static BitmapUtils getBitmapUtils() {
        return CoreCache.getBitmapUtils();
    }

    protected static void setViewBitmap(View view, Bitmap bitmap) {
        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    public static void setColorRoundView(final View view, final String color, final int radiusDimen) {
        if (view != null) {
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Only positive explicit sizes are drawn at once; MATCH_PARENT (-1) and WRAP_CONTENT
            // (-2) are negative, so a view laid out as 200 by -2, for example, waits for layout.
            if (lp.width > 0 && lp.height > 0) {
                Bitmap bitmap = getColorRoundBitmap(lp.width, lp.height, color, radiusDimen);
                setViewBitmap(view, bitmap);
            } else {
                // size not fixed yet: wait for the first layout pass
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // At this point the measured width and height are used instead of the
                        // layout params.
                        Bitmap bitmap = getColorRoundBitmap(view.getWidth(), view.getHeight(), color, radiusDimen);
                        setViewBitmap(view, bitmap);
                        // Removing the listener makes the bitmap draw only once; without this,
                        // every later layout pass would allocate a new bitmap.
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        }
    }

    public static void setColorCircleView(final View view, final String color) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Only lp.width is passed, so the circle's size depends on the layout width alone.
            Bitmap bitmap = getColorCircleBitmap(lp.width, color);
            setViewBitmap(view, bitmap);
        }
    }

    /**
     * Hook that runs on a loaded, non-null bitmap before it is set, used to resize the ImageView
     * to match the image.
     */
    private interface ImageViewHandler {
        void handler(ImageView imageView, Bitmap bitmap);
    }

    private static void setImageView(final ImageView iv, String url, final int defaultImage, final ImageViewHandler handler) {
        if (iv != null) {
            // When TextUtils.isEmpty(url) is true, BitmapUtils is never called and the default
            // resource is shown synchronously.
            if (TextUtils.isEmpty(url)) {
                iv.setImageResource(defaultImage);
            } else {
                getBitmapUtils().display(iv, url, new ImageCallBack() {
                    @Override
                    public void setImage(ImageView container, Bitmap bitmap) {
                        if (bitmap == null) {
                            container.setImageResource(defaultImage);
                        } else {
                            // The handler runs before setImageBitmap, so the view already has its
                            // new size when the image appears; with a null handler the bitmap is
                            // simply shown.
                            if (handler != null) {
                                handler.handler(container, bitmap);
                            }
                            container.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }

    public static void setImageView(final ImageView iv, String url, final int defaultImage) {
        setImageView(iv, url, defaultImage, null);
    }

    public static void setImageViewWithWH(final ImageView iv, String url, final int defaultImage, final int adjustW, final int adjustH) {
        setImageView(iv, url, defaultImage, new ImageViewHandler() {
            @Override
            public void handler(ImageView imageView, Bitmap bitmap) {
                // The adjustment receives the bitmap's own pixel width and height along with the
                // requested values, so the view's size follows the loaded image.
                ViewUtils.adjustViewByWH(imageView, adjustW, adjustH, bitmap.getWidth(), bitmap.getHeight());
            }
        });
    }

    public static void setImageViewByWidth(final ImageView iv, String url, final int defaultImage, final int width) {
        setImageView(iv, url, defaultImage, new ImageViewHandler() {
            @Override
            public void handler(ImageView imageView, Bitmap bitmap) {
                ViewUtils.adjustViewByWidth(imageView, width, bitmap.getWidth(), bitmap.getHeight());
            }
        });
    }

    public static void setImageViewByHeight(final ImageView iv, String url, final int defaultImage, final int height) {
        setImageView(iv, url, defaultImage, new ImageViewHandler() {
            @Override
            public void handler(ImageView imageView, Bitmap bitmap) {
                ViewUtils.adjustViewByHeight(imageView, height, bitmap.getWidth(), bitmap.getHeight());
            }
        });
    }

    /**
     * Follows the same flow as setImageView, but a flag chooses the resize: when isWidth is true,
     * len goes to adjustViewByWidth, and otherwise it goes to adjustViewByHeight.
     */
    private static void setImageViewByWH(final ImageView iv, String url, final int defaultImage, final int len, final boolean isWidth) {
        if (iv != null) {
            if (TextUtils.isEmpty(url)) {
                iv.setImageResource(defaultImage);
            } else {
                getBitmapUtils().display(iv, url, new ImageCallBack() {
                    @Override
                    public void setImage(ImageView container, Bitmap bitmap) {
                        if (bitmap == null) {
                            container.setImageResource(defaultImage);
                        } else {
                            if (isWidth) {
                                ViewUtils.adjustViewByWidth(container, len, bitmap.getWidth(), bitmap.getHeight());
                            } else {
                                ViewUtils.adjustViewByHeight(container, len, bitmap.getWidth(), bitmap.getHeight());
                            }
                            container.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }
}
