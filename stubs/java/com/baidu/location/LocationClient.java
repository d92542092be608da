// Stand-in for Baidu's location SDK (com.baidu.location), which no package registry serves.
// Instead of Baidu's location service it asks the device's android.location.LocationManager: on
// start() it posts one result to the main thread, the newest last-known location over the enabled
// providers, or a result at 0,0 when there is none (a request always gets an
// answer). stop() cancels a result not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            List<BDLocationListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<BDLocationListener>(listeners);
            }
            for (BDLocationListener listener : copy) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(deliver);
    }

    public synchronized void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** The newest location any enabled provider knows, as a BDLocation. */
    private BDLocation locate() {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            List<String> providers = manager.getProviders(true);
            if (providers != null) {
                for (String provider : providers) {
                    Location known;
                    try {
                        known = manager.getLastKnownLocation(provider);
                    } catch (SecurityException e) {
                        continue;
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                    if (known != null && (best == null || known.getTime() > best.getTime())) {
                        best = known;
                    }
                }
            }
        }

        BDLocation location = new BDLocation();
        if (best != null) {
            location.setLatitude(best.getLatitude());
            location.setLongitude(best.getLongitude());
        }
        return location;
    }
}
