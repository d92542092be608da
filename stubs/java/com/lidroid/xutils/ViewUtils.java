// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// ViewUtils: injects @ViewInject fields and binds @OnClick methods from an Activity or a view
// tree, and offers small layout helpers (margins, sizes, aspect-ratio sizing, and sizing from
// design pixels to screen pixels).
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bravonix.aframe.core.CoreApplication;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ViewUtils {

    private ViewUtils() {
    }

    // ///////////////// injection ///////////////////

    /**
     * Injects the activity's own annotated fields and methods, looking views up with
     * activity.findViewById.
     */
    public static void inject(Activity activity) {
        injectObject(activity, activity);
    }

    /**
     * Injects the annotated fields and methods of handler (e.g. a fragment or a view holder),
     * looking views up under root.
     */
    public static void inject(Object handler, View root) {
        injectObject(handler, root);
    }

    private static void injectObject(Object handler, Object source) {
        for (Class<?> type = handler.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
            injectFields(handler, type, source);
            injectClickMethods(handler, type, source);
        }
    }

    private static boolean isFrameworkClass(Class<?> type) {
        String name = type.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static View findView(Object source, int id) {
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        }
        return ((View) source).findViewById(id);
    }

    private static void injectFields(Object handler, Class<?> type, Object source) {
        for (Field field : type.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            View view = findView(source, viewInject.value());
            if (view == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (Exception e) {
                LogUtils.e("cannot inject view into " + type.getName() + "." + field.getName(), e);
            }
        }
    }

    private static void injectClickMethods(final Object handler, Class<?> type, Object source) {
        for (final Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 1 || !parameterTypes[0].isAssignableFrom(View.class)) {
                LogUtils.e("@OnClick method must take one View: " + type.getName() + "." + method.getName(), null);
                continue;
            }
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(handler, v);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            for (int id : onClick.value()) {
                View view = findView(source, id);
                if (view != null) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    // ///////////////// margins (pixels) ///////////////////

    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.MarginLayoutParams mlp = getMarginLayoutParams(view);
        if (mlp != null) {
            mlp.topMargin = topMargin;
            view.setLayoutParams(mlp);
        }
    }

    public static void setBottomMargin(View view, int bottomMargin) {
        ViewGroup.MarginLayoutParams mlp = getMarginLayoutParams(view);
        if (mlp != null) {
            mlp.bottomMargin = bottomMargin;
            view.setLayoutParams(mlp);
        }
    }

    public static void setLeftMargin(View view, int leftMargin) {
        ViewGroup.MarginLayoutParams mlp = getMarginLayoutParams(view);
        if (mlp != null) {
            mlp.leftMargin = leftMargin;
            view.setLayoutParams(mlp);
        }
    }

    /**
     * The view's MarginLayoutParams; a new wrap-content one when the view has no LayoutParams
     * yet; null (nothing to change) when its LayoutParams carry no margins.
     */
    private static ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) lp;
        }
        return null;
    }

    // ///////////////// sizes (pixels) ///////////////////

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams lp = getLayoutParams(view);
        if (lp != null) {
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams(view);
        if (lp != null) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static void setWH(View view, int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams(view);
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    private static ViewGroup.LayoutParams getLayoutParams(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }

    /**
     * Measures the view for its LayoutParams (an exact size where one is set, otherwise
     * unbounded), so getMeasuredWidth()/getMeasuredHeight() are valid before layout.
     */
    public static void measureView(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (lp != null && lp.width > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
        }
        if (lp != null && lp.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        }
        view.measure(widthSpec, heightSpec);
    }

    // ///////////////// aspect ratio ///////////////////

    /**
     * Height that keeps the oriW:oriH aspect ratio at the given width (same units as width).
     */
    public static int getAdjustH(int oriW, int oriH, int width) {
        if (oriW <= 0) {
            return 0;
        }
        return Math.round((float) oriH * width / oriW);
    }

    /**
     * Width that keeps the oriW:oriH aspect ratio at the given height (same units as height).
     */
    public static int getAdjustW(int oriW, int oriH, int height) {
        if (oriH <= 0) {
            return 0;
        }
        return Math.round((float) oriW * height / oriH);
    }

    // ///////////////// design pixels -> screen pixels ///////////////////

    /**
     * Sizes the view to width design pixels (scaled to the screen) and the height that keeps the
     * oriW:oriH aspect ratio.
     */
    public static void adjustViewByWidth(View view, int width, int oriW, int oriH) {
        if (view == null) {
            return;
        }
        int w = toScreenPixels(view, width);
        setWH(view, w, getAdjustH(oriW, oriH, w));
    }

    /**
     * Sizes the view to height design pixels (scaled to the screen) and the width that keeps the
     * oriW:oriH aspect ratio.
     */
    public static void adjustViewByHeight(View view, int height, int oriW, int oriH) {
        if (view == null) {
            return;
        }
        int h = toScreenPixels(view, height);
        setWH(view, getAdjustW(oriW, oriH, h), h);
    }

    /**
     * Sizes the view to the largest oriW:oriH box that fits inside width x height design pixels
     * (scaled to the screen).
     */
    public static void adjustViewByWH(View view, int width, int height, int oriW, int oriH) {
        if (view == null) {
            return;
        }
        int maxW = toScreenPixels(view, width);
        int maxH = toScreenPixels(view, height);
        int h = getAdjustH(oriW, oriH, maxW);
        if (h <= maxH) {
            setWH(view, maxW, h);
        } else {
            setWH(view, getAdjustW(oriW, oriH, maxH), maxH);
        }
    }

    /**
     * value * screen width / CoreApplication.designWidth(); value unchanged when no application or
     * no design width is available.
     */
    private static int toScreenPixels(View view, int value) {
        CoreApplication application = CoreApplication.getApplication();
        int designWidth = application != null ? application.designWidth() : 0;
        if (designWidth <= 0) {
            return value;
        }
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        return Math.round((float) value * screenWidth / designWidth);
    }
}
