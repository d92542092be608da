package com.bravonix.aframe.core.open;

import com.bravonix.aframe.core.CoreApplication;
import com.igexin.sdk.PushManager;

/**
 * GeTui push: starts the push service for the application and gives this install's client id, which
 * the server needs to address pushes to this device.
 */
public class GeTui {

    public static void init() {
        PushManager.getInstance().initialize(CoreApplication.getApplication());
    }

    /**
     * Null until init() has run.
     */
    public static String getClientid() {
        return PushManager.getInstance().getClientid(CoreApplication.getApplication());
    }
}
