// Stand-in for the GeTui push SDK (com.igexin.sdk), which no package registry serves.
// There is no push service here. initialize gives the install a client id (a random id made once and
// kept in the app's SharedPreferences, so it is the same on every start) and broadcasts it once. A push
// reaches the app the way GeTui delivers one: an Intent broadcast, action
// "com.igexin.sdk.action.pushmessage", limited to the app's package (so it goes to the receiver the
// manifest registers for that action), with extras PushConsts.CMD_ACTION = PushConsts.GET_MSG_DATA and
// "payload" = the message text as UTF-8 bytes. payloadIntent builds that Intent; tests and tools send
// a push with context.sendBroadcast(PushManager.payloadIntent(context, text)).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {

    private static final String ACTION = "com.igexin.sdk.action.pushmessage";
    private static final String PREFS = "getui_push";
    private static final String KEY_CLIENT_ID = "clientid";

    private static PushManager instance;

    /** The application this process initialised the push service for. */
    private WeakReference<Context> initialized;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts the push service for the app; the client id broadcast goes out on the first call. */
    public void initialize(Context context) {
        Context app = appOf(context);
        String clientId;
        synchronized (this) {
            if (isInitialized(app)) {
                return;
            }
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            clientId = prefs.getString(KEY_CLIENT_ID, null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
            }
            initialized = new WeakReference<Context>(app);
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage(app.getPackageName());
        intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        app.sendBroadcast(intent);
    }

    /** This install's client id, or null while the push service has not been initialised. */
    public synchronized String getClientid(Context context) {
        Context app = appOf(context);
        if (!isInitialized(app)) {
            return null;
        }
        return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
    }

    /** The broadcast that delivers a pushed message with the given text to the app's receiver. */
    public static Intent payloadIntent(Context context, String payload) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
        intent.putExtra("payload", payload.getBytes(Charset.forName("UTF-8")));
        return intent;
    }

    private boolean isInitialized(Context app) {
        return initialized != null && initialized.get() == app;
    }

    private static Context appOf(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
