/*
 * Size and emptiness checks that treat a null collection as empty with size 0, plus a ceiling
 * division and a logging helper.
 */
package com.bravonix.aframe.core.uitls;

import com.lidroid.xutils.util.LogUtils;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /**
     * True only for a non-null collection with at least one element.
     */
    public static boolean isNotBlank(Collection<?> c) {
        return !isEmpty(c);
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    /**
     * Goes through size, so a null collection counts as 0: sizeGt(null, -1) is true.
     */
    public static boolean sizeGt(Collection<?> c, int size) {
        return size(c) > size;
    }

    /**
     * How many parts of partSize it takes to hold total, e.g. 2500 ms in seconds gives 3.
     */
    public static int size(int total, int partSize) {
        // Adds partSize - 1 before dividing to round up: (2500 + 999) / 1000 = 3499 / 1000 = 3. A
        // partSize of 0 throws ArithmeticException.
        return (total + partSize - 1) / partSize;
    }

    public static void log(Collection<?> c) {
        if (c == null) {
            LogUtils.i("collection: null");
            return;
        }
        LogUtils.i("collection size: " + c.size());
        for (Object o : c) {
            LogUtils.i(String.valueOf(o));
        }
    }
}
