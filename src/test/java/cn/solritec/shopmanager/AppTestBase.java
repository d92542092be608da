/*
 * Base class for the Robolectric tests. Before each test it empties the static state of the listed
 * app and library classes, starts a new local ShopServer and points the app's base URL and WeChat
 * API URL system properties at it; after each test it stops that server. Subclasses drive screens
 * with launch and nextActivity, deliver push payloads with push, read on-screen text with the text
 * helpers and wait for toasts with waitForToast. Waits does the blocking and polling.
 */
package cn.solritec.shopmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.push.PushHandlerManager;
import cn.solritec.shopmanager.stub.ShopServer;
import cn.solritec.shopmanager.temp.ShopChangeListenerManager;

import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.manager.ActivityManager;
import com.bravonix.aframe.core.service.DefaultService;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.DbUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Each test gets a fresh stand-in server, and the app's static caches are emptied, since
 * Robolectric keeps classes loaded from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Replaced by startServer before every test. Subclasses read and edit its data, taking the
     * server's lock while they edit.
     */
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before the server starts so that no static state left by a previous test in these
        // classes reaches the code this test runs. The server and its URLs are set up only after
        // that.
        resetStatics(Cache.class, CoreCache.class, DbUtils.class, PushHandlerManager.class, ShopChangeListenerManager.class,
                ActivityManager.class, DefaultService.class, PushManager.class);
        server = new ShopServer().start();
        // Both properties are set before any test body builds an activity, so requests the app
        // makes go to this test's server.
        System.setProperty(SApplication.PROPERTY_BASE_URL, server.getBaseUrl());
        System.setProperty("wechat.api.url", server.getWechatApiUrl());
    }

    @After
    public void stopServer() {
        // JUnit runs @After even when the test fails, so a failed test does not leave its server
        // running into the next one.
        server.stop();
    }

    /**
     * Creates and shows the activity that an intent names, as Android would.
     */
    protected static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. Its class is looked up by name and must
        // extend Activity, or asSubclass throws. setup() takes the activity through create, start
        // and resume. The cast to T is unchecked, so a mismatch surfaces only where the caller
        // uses the result.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (T) Robolectric.buildActivity(c, intent).setup().get();
    }

    protected static Intent nextActivity(Class<? extends Activity> expected) {
        // Takes the next started activity's intent from Waits and fails the test unless it targets
        // the expected class. The intent is returned so the caller can launch it.
        Intent next = Waits.nextActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Sends a push of the given type as GeTui would deliver it; content is a JSON object or text.
     */
    protected static void push(String type, Object content) {
        // Passing true makes fastjson keep insertion order, so type comes before content in the
        // payload.
        JSONObject p = new JSONObject(true);
        p.put("type", type);
        // A JSONObject content is sent as its JSON text, so content always reaches the receiver as
        // a string. A String content is put in as it is.
        p.put("content", content instanceof JSONObject ? ((JSONObject) content).toJSONString() : content);
        Application app = RuntimeEnvironment.getApplication();
        // PushManager builds the broadcast intent for this payload. Idling the main looper
        // afterwards runs the receivers, and whatever they post, before push returns.
        app.sendBroadcast(PushManager.payloadIntent(app, p.toJSONString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if no view has the id.
     */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(final String text) {
        // Polls until Robolectric has recorded a toast with exactly this text. A matching toast
        // shown earlier in the same test also satisfies it.
        Waits.until("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /**
     * For every static field of each class: a Map is cleared in place, which works even on final
     * maps. Any other non-final reference field is set to null, and a non-final boolean is set to
     * false. Final fields that are not maps, and primitives other than boolean, keep their values.
     */
    private static void resetStatics(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m)) {
                    continue;
                }
                // Allows private fields to be read and written.
                f.setAccessible(true);
                // Clearing rather than replacing the map means code still holding the same map
                // object sees it empty.
                if (Map.class.isAssignableFrom(f.getType())) {
                    ((Map<?, ?>) f.get(null)).clear();
                } else if (!Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.set(null, null);
                } else if (!Modifier.isFinal(m) && f.getType() == boolean.class) {
                    f.setBoolean(null, false);
                }
            }
        }
    }
}
