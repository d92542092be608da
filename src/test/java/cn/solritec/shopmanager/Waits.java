package cn.solritec.shopmanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Runs the main looper while the app's background work (timers, HTTP) goes on.
 */
public class Waits {

    public static void until(String what, Callable<Boolean> condition) {
        // The 15-second limit is checked only after the condition returns false, so a condition
        // that turns true late still passes.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws an AssertionError, which is an Error and passes this catch untouched;
            // only exceptions from the condition or from sleep are wrapped.
            throw new AssertionError(e);
        }
    }

    /**
     * The next activity the app starts, waiting for it.
     */
    public static Intent nextActivity() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        until("an activity to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call of
                // nextActivity yields a newly started activity.
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
