package com.bravonix.aframe.core.uitls;

import android.widget.TextView;

/**
 * String checks and null-safe text setting.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when the text has something besides white space.
     */
    public static boolean isNotBlank(CharSequence str) {
        return str != null && str.toString().trim().length() > 0;
    }

    public static void setText(TextView tv, Object obj) {
        setText(tv, obj == null ? null : String.valueOf(obj));
    }

    public static void setText(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text == null ? "" : text);
        }
    }
}
