/*
 * Fetches system services through the application context held by CoreApplication, so callers need
 * no Activity.
 */
package com.bravonix.aframe.core.uitls;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.inputmethod.InputMethodManager;

import com.bravonix.aframe.core.CoreApplication;

/**
 * System services of the application.
 */
public class ManagerUitls {

    public static ClipboardManager getClipboardManager() {
        // This is the older android.text clipboard type; the service object can be cast to it
        // because the newer clipboard class extends it.
        return (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static Context getContext() {
        return CoreApplication.getApplication();
    }
}
