/*
 * Background service whose static serviceState is set in onCreate and cleared in onDestroy, so
 * other code can tell whether an instance exists; binding is refused by returning null.
 */
package com.bravonix.aframe.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The application's background service; serviceState tells whether it runs.
 */
public class DefaultService extends Service {
    public static boolean serviceState;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceState = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, and onCreate then
        // sets the flag again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceState = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
