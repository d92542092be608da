/*
 * Reads screen size from the application's display metrics, the status bar height from an
 * activity's window, and version code and name from the package manager. Both version readers go
 * through getPackageInfo, which answers null on any failure, so they fall back to 0 and an empty
 * string.
 */
package com.bravonix.aframe.core.uitls;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Rect;

import com.bravonix.aframe.core.CoreApplication;

/**
 * Facts of the device and of the installed application.
 */
public class MobileUtils {

    public static int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top is 0 before the window is laid out or when no status bar is
        // shown; then the framework's status_bar_height dimen is read, and 0 is returned if that
        // resource is missing.
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            Context context = getContext();
            // Flags 0 ask only for the basic package info, which holds the version code and name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static Context getContext() {
        return CoreApplication.getApplication();
    }
}
