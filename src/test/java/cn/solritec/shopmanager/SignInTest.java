/*
 * Robolectric tests of the app's sign-in paths: a cached user resuming at launch, an expired
 * session, phone and password sign-in with its input checks, WeChat sign-in for known and new
 * accounts, and signing out from the info tab or through a logout push. Each test builds real
 * activities with Robolectric and clicks their views. It then polls through Waits, which idles the
 * main looper, until the app reacts, because login calls answer from background work. The static
 * signIn helper puts a user in the cache for tests that need one. The tests then check
 * Cache.getMe() and the next activity started.
 */
package cn.solritec.shopmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.solritec.shopmanager.api.LoginApi;
import cn.solritec.shopmanager.api.handler.ModelCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.ui.LoginActivity;
import cn.solritec.shopmanager.ui.MainActivity;
import cn.solritec.shopmanager.ui.PhoneLoginActivity;
import cn.solritec.shopmanager.ui.RegisterActivity;
import cn.solritec.shopmanager.ui.WelcomeActivity;
import cn.solritec.shopmanager.wxapi.WXEntryActivity;

import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


public class SignInTest extends AppTestBase {

    /**
     * Signs in through the app's own LoginApi, as the phone login screen does.
     */
    static User signIn(String phone, String password) {
        // A one-slot array lets the anonymous callback hand the user back, since a local captured
        // by it must be effectively final.
        final User[] user = new User[1];
        new LoginApi(phone, password, null).doPost(new ModelCallBack<User>() {
            @Override
            public void callBack(User u) {
                user[0] = u;
                SApplication.getInstance().login(u, false);
            }
        });
        // doPost answers asynchronously, so this polls until the callback has stored a user; if
        // sign-in never yields one, Waits fails after 15 seconds.
        Waits.until("sign-in", () -> user[0] != null);
        return user[0];
    }

    @Test
    public void aCachedUserSignsInAgainAtStart() {
        signIn("13800138000", "shop123");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The welcome screen is expected to go straight on to MainActivity because the user from
        // signIn is still cached; 13800138000 signs in as uid 1001.
        nextActivity(MainActivity.class);
        assertEquals("1001", Cache.getMe().getUid());
    }

    @Test
    public void anExpiredSessionAtStartGoesToLogin() {
        signIn("13800138000", "shop123");
        // Expiring sessions after signIn leaves a cached user whose session is no longer valid, so
        // launch must fall back to LoginActivity with the cache cleared.
        server.expireSessions();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        nextActivity(LoginActivity.class);
        assertNull(Cache.getMe());
    }

    @Test
    public void phoneSignInReturnsTheUserAndCachesOrderTypes() {
        final PhoneLoginActivity act = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.phoneEt)).setText("13800138000");
        ((EditText) act.findViewById(R.id.passwordEt)).setText("shop123");
        act.findViewById(R.id.loginBt).performClick();
        // The login response arrives from background work, so the test polls until the screen
        // finishes itself instead of checking right after the click.
        Waits.until("the screen to close", () -> act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("1001", Cache.getMe().getUid());
        // Besides the user, this sign-in is expected to cache four order types, the first being
        // the all-orders entry.
        assertEquals("全部订单", Cache.getOrderTypes().get(0).getC());
        assertEquals(4, Cache.getOrderTypes().size());
    }

    @Test
    public void phoneSignInRefusesBadInput() {
        PhoneLoginActivity act = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        EditText phone = act.findViewById(R.id.phoneEt);
        EditText password = act.findViewById(R.id.passwordEt);
        phone.setText("138abc");
        act.findViewById(R.id.loginBt).performClick();
        // This check and the password check below fail before any request is made, so their toasts
        // are read right after the click with no waiting.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        phone.setText("13800138000");
        act.findViewById(R.id.loginBt).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        act.findViewById(R.id.loginBt).performClick();
        // A wrong password does reach the server, so its failure toast is awaited; the screen must
        // stay open and no user be cached.
        waitForToast("登录失败，请稍后再试");
        assertFalse(act.isFinishing());
        assertNull(Cache.getMe());
    }

    @Test
    public void aBoundWeChatAccountReachesTheMainScreen() throws Exception {
        // The property is set before the login screen is built so the WeChat flow sees it;
        // wechat_user is expected to be already bound and sign in as uid 1002.
        System.setProperty("wechat.stub.account", "wechat_user");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechatLoginIb).performClick();
        // The intent started for WXEntryActivity is launched as the WeChat reply, after which a
        // bound account goes on to MainActivity.
        launch(nextActivity(WXEntryActivity.class));
        nextActivity(MainActivity.class);
        assertEquals("1002", Cache.getMe().getUid());
    }

    @Test
    public void aFailedWeChatAuthorisationSaysSoAndCloses() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechatLoginIb).performClick();
        Intent answer = nextActivity(WXEntryActivity.class);
        answer.putExtra("_wxapi_baseresp_errcode", -1); // WeChat's general error
        WXEntryActivity entry = launch(answer);
        // With an error code in the reply, the entry screen shows the refusal toast and finishes
        // instead of signing in.
        waitForToast("授权失败");
        assertTrue(entry.isFinishing());
    }

    @Test
    public void anUnknownWeChatAccountRegistersThenReachesTheMainScreen() throws Exception {
        System.setProperty("wechat.stub.account", "wechat_new");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechatLoginIb).performClick();
        launch(nextActivity(WXEntryActivity.class));
        // wechat_new has no bound account, so the reply leads to RegisterActivity, where a phone
        // number and code complete the sign-up as uid 1102.
        final RegisterActivity register = launch(nextActivity(RegisterActivity.class));
        ((EditText) register.findViewById(R.id.phoneEt)).setText("13700137002");
        ((EditText) register.findViewById(R.id.codeEt)).setText("246810");
        register.findViewById(R.id.submitBt).performClick();
        Waits.until("registering", () -> register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not pass a finished activity's result back to the activity that started
        // it, so RESULT_OK is handed to the login screen here, which then opens MainActivity.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, null);
        nextActivity(MainActivity.class);
        assertEquals("1102", Cache.getMe().getUid());
    }

    @Test
    public void theInfoTabSignsOut() throws Exception {
        signIn("13900139000", "li123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.infoIb).performClick();
        // The logout view exists only once the info tab has been shown, so the test polls for it
        // before clicking.
        Waits.until("the info tab", () -> main.findViewById(R.id.logoutTv) != null);
        main.findViewById(R.id.logoutTv).performClick();
        // These checks run right after the click without waiting, so signing out must clear the
        // cache and finish MainActivity synchronously.
        assertNull(Cache.getMe());
        assertTrue(main.isFinishing());
        nextActivity(LoginActivity.class);
    }

    @Test
    public void aLogoutPushSignsOutOnlyItsUser() {
        signIn("13900139000", "li123456");
        // The signed-in user is expected to be uid 1002, so a logout push naming 1001 must leave
        // the cache alone.
        RuntimeEnvironment.getApplication().sendBroadcast(PushManager.payloadIntent(RuntimeEnvironment.getApplication(), "{\"type\":\"logout\",\"content\":\"1001\"}"));
        // Idling the main looper delivers the broadcast to the app's receiver before the cache is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Cache.getMe());
        RuntimeEnvironment.getApplication().sendBroadcast(PushManager.payloadIntent(RuntimeEnvironment.getApplication(), "{\"type\":\"logout\",\"content\":\"1002\"}"));
        // The push naming the signed-in user signs out and opens the login screen.
        nextActivity(LoginActivity.class);
        assertNull(Cache.getMe());
    }
}
