// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no package registry serves.
// initialize only records the application context: there is no map engine to start.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {

    private static Context context;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext();
        SDKInitializer.context = app != null ? app : context;
    }
}
