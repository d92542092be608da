// Stand-in for xUtils 2 (com.lidroid.xutils), which no package registry serves.
// LogUtils: static log helpers that write to android.util.Log, tagged with the calling
// class, each level switched on or off by a public static flag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    public static boolean allowWtf = true;

    private LogUtils() {
    }

    public static void i(String msg) {
        if (allowI) {
            Log.i(callerTag(), String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (allowW) {
            Log.w(callerTag(), String.valueOf(msg));
        }
    }

    public static void w(Throwable tr) {
        if (allowW) {
            Log.w(callerTag(), tr);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (allowW) {
            Log.w(callerTag(), String.valueOf(msg), tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (allowE) {
            Log.e(callerTag(), String.valueOf(msg), tr);
        }
    }

    /**
     * Simple name of the first class on the stack outside LogUtils, without any inner-class
     * suffix, e.g. "MsgFragment" for a call from MsgFragment$3.
     */
    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String ownName = LogUtils.class.getName();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (!className.equals(ownName)) {
                String simple = className.substring(className.lastIndexOf('.') + 1);
                int inner = simple.indexOf('$');
                if (inner > 0) {
                    simple = simple.substring(0, inner);
                }
                return simple;
            }
        }
        return "LogUtils";
    }
}
