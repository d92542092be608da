/*
 * Checks that the launcher, with no cached user, moves on to LoginActivity; Waits.nextActivity
 * keeps idling the main looper until the welcome screen starts something.
 */
package cn.solritec.shopmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.solritec.shopmanager.ui.LoginActivity;
import cn.solritec.shopmanager.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoUserTheLauncherGoesOnToLogin() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent next = Waits.nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
