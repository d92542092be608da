/*
 * Tests the main screen and the screens reached from it: the four bottom tabs and their icons, the
 * unread and new-version badges, choosing the default shop, the home and info tab actions, WeChat
 * sharing and binding, feedback, and the update download. Most tests sign in through
 * SignInTest.signIn against the local server and pick a default shop in Cache, then build
 * MainActivity. They click views and check text, visibility, started intents, toasts, Cache and
 * the server's data. Work the app finishes later is waited for with Waits, and edits to server
 * data are made while holding the server's lock.
 */
package cn.solritec.shopmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.ui.FeedBackActivity;
import cn.solritec.shopmanager.ui.MainActivity;
import cn.solritec.shopmanager.ui.NewVersionActivity;
import cn.solritec.shopmanager.ui.SelectDefaultShopActivity;
import cn.solritec.shopmanager.ui.WebActivity;
import cn.solritec.shopmanager.ui.fragment.HomeFragment;
import cn.solritec.shopmanager.ui.fragment.InfoFragment;
import cn.solritec.shopmanager.ui.fragment.MsgFragment;
import cn.solritec.shopmanager.ui.fragment.OrderFragment;
import cn.solritec.shopmanager.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {

    @After
    public void forgetTheWeChatAccount() {
        // The binding tests set this property. Clearing it stops it from carrying over into later
        // tests in the same JVM, since system properties outlive a test.
        System.clearProperty("wechat.stub.account");
    }

    private static MainActivity main() {
        // setup() takes the activity to resumed and visible, so its fragments and first views
        // exist when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The main screen of a user whose default shop is the given one of their shops.
     */
    private static MainActivity mainWithShop(String phone, String password, int shop) {
        SignInTest.signIn(phone, password);
        // The index refers to the shop list Cache holds after sign-in. get throws if the user has
        // fewer shops than that.
        Cache.cacheDefaultShop(Cache.getShops().get(shop));
        return main();
    }

    private static Class<?> shownTab(MainActivity main) {
        Class<?> shown = null;
        // Returns the class of the one fragment that is added and not hidden, or null if there is
        // none. Finding a second such fragment fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                assertNull("one tab at a time", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    private static int icon(MainActivity main, int tab) {
        ImageView iv = main.findViewById(tab).findViewById(R.id.bottomItemIv);
        // Robolectric records which drawable resource the tab's image was created from. That is
        // how the tests tell a pressed icon from an unpressed one.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private static void clickTab(MainActivity main, int tab, final Class<?> fragment) {
        main.findViewById(tab).performClick();
        // The fragment switch can complete after the click returns, so this waits until the
        // requested fragment is the one shown.
        Waits.until(fragment.getSimpleName(), () -> shownTab(main) == fragment);
    }

    private static boolean shown(Activity act, int id) {
        return act.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void assertOpensWeb(String url, String title) {
        // Checks that the next started activity is WebActivity with exactly these url and title
        // extras.
        Intent web = nextActivity(WebActivity.class);
        assertEquals(url, web.getStringExtra("url"));
        assertEquals(title, web.getStringExtra("title"));
    }

    private static File assertInstalls() {
        // An install request is a VIEW intent with the APK MIME type whose data is the downloaded
        // file. The file is returned so callers can check its size or compare it with a later
        // install.
        Intent install = Waits.nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        return new File(install.getData().getPath());
    }

    private void setServerVersionCode(int code) {
        // Every test takes the server's lock around edits to its data, and this helper does the
        // same.
        synchronized (server) {
            server.data().getJSONObject("version").put("version_code", code);
        }
    }

    // ///////////////// MainActivity ///////////////////

    @Test
    public void theBottomTabsSwitchTheFragmentsAndTheirIcons() {
        // The screen opens on the home tab with its pressed icon. Each click below moves the
        // pressed icon to the clicked tab and turns the previous tab's icon back to unpressed.
        MainActivity main = mainWithShop("13900139000", "li123456", 0);
        assertEquals(HomeFragment.class, shownTab(main));
        assertEquals(R.drawable.icon_bottom_home_press, icon(main, R.id.homeIb));

        clickTab(main, R.id.orderIb, OrderFragment.class);
        assertEquals(R.drawable.icon_bottom_order_press, icon(main, R.id.orderIb));
        assertEquals(R.drawable.icon_bottom_home_unpress, icon(main, R.id.homeIb));
        clickTab(main, R.id.msgIb, MsgFragment.class);
        assertEquals(R.drawable.icon_bottom_msg_press, icon(main, R.id.msgIb));
        clickTab(main, R.id.infoIb, InfoFragment.class);
        assertEquals(R.drawable.icon_bottom_info_press, icon(main, R.id.infoIb));
        assertEquals(R.drawable.icon_bottom_order_unpress, icon(main, R.id.orderIb));
        clickTab(main, R.id.homeIb, HomeFragment.class);
        // After all four tabs have been visited, going back to home reuses its fragment, so
        // exactly four fragments exist.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theTabsComeBackWhenAndroidRecreatesTheScreen() {
        mainWithShop("13900139000", "li123456", 0);
        // mainWithShop has already built one screen; this second controller is the one that gets
        // recreated.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        clickTab(screen.get(), R.id.orderIb, OrderFragment.class);
        // recreate() runs the save-and-restore path of a configuration change. Afterwards the home
        // tab is shown, not the order tab that was open before.
        screen.recreate();
        MainActivity main = screen.get();
        assertEquals(HomeFragment.class, shownTab(main));
        clickTab(main, R.id.orderIb, OrderFragment.class);
        // Only the home fragment and the order fragment just opened exist in the recreated screen.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aUserWithoutAShopGetsOnlyTheInfoTab() {
        // This account has no shop, so the screen opens on the info tab. The home tab only shows a
        // toast, the order tab leaves the info tab in place, and the icons stay as they were.
        SignInTest.signIn("13700137001", "chen2016");
        MainActivity main = main();
        assertEquals(InfoFragment.class, shownTab(main));
        main.findViewById(R.id.homeIb).performClick();
        assertEquals("您还没有店铺，请先添加店铺", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.orderIb).performClick();
        assertEquals(InfoFragment.class, shownTab(main));
        assertEquals(R.drawable.icon_bottom_info_press, icon(main, R.id.infoIb));
        assertEquals(R.drawable.icon_bottom_home_unpress, icon(main, R.id.homeIb));
    }

    @Test
    public void theBadgesShowUnreadMessagesAndANewVersion() {
        SignInTest.signIn("13900139000", "li123456");
        // Seeded before the screen is built so the badge counts it from the start.
        Cache.cacheUnreadNum("203", "203_1101", 3);
        final MainActivity main = main();
        assertEquals("3", text(main, R.id.msgNumTv));
        assertTrue(shown(main, R.id.msgNumTv));

        // The version check answers later, so its badge is waited for; the server offers a newer
        // version than the app's.
        Waits.until("the new version", () -> shown(main, R.id.myNumTv));
        assertEquals("1.1.0", Cache.getVersion().getVersion());

        // A second dialog of shop 203 with 99 unread. After the push below adds one to the first
        // dialog, the count is 3 + 1 + 99 = 103, more than 99, and the badge must read 99+.
        Cache.cacheUnreadNum("203", "203_1103", 99);
        push("message", new JSONObject().fluentPut("id", "m1").fluentPut("dialog_id", "203_1101").fluentPut("shopId", "203")
                .fluentPut("msgType", "text").fluentPut("content", "在吗").fluentPut("add_time", 1458400000));
        Waits.until("the unread badge", () -> text(main, R.id.msgNumTv).equals("99+"));
        // The pushed message raised only the dialog it names, from 3 to 4.
        assertEquals(4, Cache.getUnreadNum("203", "203_1101"));
    }

    // ///////////////// SelectDefaultShopActivity ///////////////////

    @Test
    public void aUserWithSeveralShopsMustPickTheDefaultFirst() throws Exception {
        // This account has two shops and no default yet, so the main screen immediately asks for
        // one, with shop_init set to true.
        SignInTest.signIn("13800138000", "shop123");
        MainActivity main = main();
        Intent select = nextActivity(SelectDefaultShopActivity.class);
        assertTrue(select.getBooleanExtra("shop_init", false));
        main.findViewById(R.id.editFl).performClick();
        // Until a default is picked, shop actions on the home screen fail with this toast.
        assertEquals("获取店铺信息失败！", ShadowToast.getTextOfLatestToast());
        SelectDefaultShopActivity act = launch(select);
        assertEquals("选择店铺", text(act, R.id.titleTv));
        // In first-pick mode the back button is hidden and the back key, pressed and released, is
        // ignored, so the picker cannot be left without a choice.
        assertFalse(shown(act, R.id.backIb));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(act.isFinishing());

        ListView lv = act.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        // Picking the second row makes shop 202 the default, closes the picker and updates the
        // main screen already open. That screen's title and buttons now follow shop 202.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        assertTrue(act.isFinishing());
        assertEquals("202", Cache.getDefaultShop().getShopId());
        assertEquals("喵小馆猫咪美容", text(main, R.id.titleTv));
        assertTrue(shown(main, R.id.updateBt));
        assertTrue(shown(main, R.id.petManagerUnableBt));
    }

    @Test
    public void theInfoTabChangesTheShopFoundBySearch() throws Exception {
        MainActivity main = mainWithShop("13800138000", "shop123", 0);
        assertEquals("汪星人宠物寄养中心", text(main, R.id.titleTv));
        assertFalse(shown(main, R.id.updateBt));
        clickTab(main, R.id.infoIb, InfoFragment.class);
        main.findViewById(R.id.changeShopBt).performClick();
        Intent select = nextActivity(SelectDefaultShopActivity.class);
        // Opened from the info tab, shop_init is false, so the picker shows its other title and a
        // back button.
        assertFalse(select.getBooleanExtra("shop_init", true));
        SelectDefaultShopActivity act = launch(select);
        assertEquals("切换店铺", text(act, R.id.titleTv));
        assertTrue(shown(act, R.id.backIb));

        ListView lv = act.findViewById(R.id.lv);
        // Searching with an empty box lists nothing. Typing a name then filters the list to the
        // matching shop without another tap.
        act.findViewById(R.id.searchIb).performClick();
        assertEquals(0, lv.getAdapter().getCount());
        ((EditText) act.findViewById(R.id.nameEt)).setText("喵");
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("喵小馆猫咪美容", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        lv.performItemClick(row, 0, 0);
        assertTrue(act.isFinishing());
        assertEquals("202", Cache.getDefaultShop().getShopId());
        // Choosing a shop from the search results changes the default but leaves both shops in the
        // cached list.
        assertEquals(2, Cache.getShops().size());
        assertEquals("喵小馆猫咪美容", text(main, R.id.titleTv));
    }

    // ///////////////// HomeFragment ///////////////////

    @Test
    public void theHomeButtonsOpenTheShopsManagementPages() {
        MainActivity main = mainWithShop("13900139000", "li123456", 0);
        assertEquals("萌宠之家", text(main, R.id.titleTv));
        assertFalse(shown(main, R.id.openWechatUnableBt));
        // The edit page's address ends with the shop's id, 203.
        main.findViewById(R.id.editFl).performClick();
        assertOpensWeb("http://www.shopsite.example/user/editshop/203", "修改店铺");
    }

    @Test
    public void theSharePanelSharesTheShopOnWeChatAndCopiesItsAddress() throws Exception {
        MainActivity main = mainWithShop("13900139000", "li123456", 0);
        // Each share choice closes the panel. WeChat sharing goes through WXEntryActivity, which
        // shows the success toast once launched; the panel is reopened before every choice.
        main.findViewById(R.id.shareIb).performClick();
        assertTrue(shown(main, R.id.shareLl));
        main.findViewById(R.id.shareWechatFl).performClick();
        assertFalse(shown(main, R.id.shareLl));
        launch(nextActivity(WXEntryActivity.class));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.shareIb).performClick();
        main.findViewById(R.id.shareWechatFriendCircleFl).performClick();
        launch(nextActivity(WXEntryActivity.class));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.shareIb).performClick();
        // Copying puts the shop page's address on the clipboard and closes the panel.
        main.findViewById(R.id.copyFl).performClick();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.shopsite.example/s203", cm.getText().toString());
        assertFalse(shown(main, R.id.shareLl));
    }

    // ///////////////// InfoFragment ///////////////////

    @Test
    public void theInfoTabShowsTheUserAndWhatIsVerified() {
        // This account is verified and has phone and email bound, but no WeChat binding, no WeChat
        // notices and no avatar, so the default avatar drawable is shown.
        MainActivity main = mainWithShop("13800138000", "shop123", 0);
        clickTab(main, R.id.infoIb, InfoFragment.class);
        assertEquals("王建国", text(main, R.id.nameTv));
        assertEquals("ID:1001", text(main, R.id.idTv));
        assertTrue(shown(main, R.id.changeShopBt));
        assertEquals(R.drawable.default_avatar, shadowOf(((ImageView) main.findViewById(R.id.avatarIv)).getDrawable()).getCreatedFromResId());
        assertEquals("未绑定微信", text(main, R.id.bandWechatTv));
        assertEquals("未开启微信提醒", text(main, R.id.openWechatNoticeTv));
        assertEquals("已绑定手机", text(main, R.id.bandPhoneTv));
        assertEquals("已绑定邮箱", text(main, R.id.bandEmailTv));
        assertEquals("已实名认证", text(main, R.id.nameVerifyTv));
        assertEquals("已认证营业执照", text(main, R.id.yyzzVerifyTv));
    }

    @Test
    public void infoLinksOpenOnlyForWhatIsNotDoneYet() {
        MainActivity main = mainWithShop("13800138000", "shop123", 0);
        clickTab(main, R.id.infoIb, InfoFragment.class);
        // Identity and phone are already done, so these clicks must start nothing. Otherwise one
        // of them would be the next started activity and the assertOpensWeb below would fail.
        main.findViewById(R.id.nameVerifyTv).performClick();
        main.findViewById(R.id.bandPhoneTv).performClick();
        main.findViewById(R.id.openWechatNoticeTv).performClick();
        assertOpensWeb("http://www.shop.example/weixintixing/", "开启微信提醒");
        main.findViewById(R.id.withdrawCashTv).performClick();
        assertOpensWeb("http://www.shop.example/account/tixian/", "申请提现");
    }

    @Test
    public void theInfoTabBindsANewWeChatAccount() throws Exception {
        // This property chooses the WeChat account the sign-in answers with. The account is bound
        // to nobody, so the binding succeeds and the server stores its openid on the first user in
        // its data.
        System.setProperty("wechat.stub.account", "wechat_new");
        final MainActivity main = mainWithShop("13800138000", "shop123", 0);
        clickTab(main, R.id.infoIb, InfoFragment.class);
        main.findViewById(R.id.bandWechatTv).performClick();
        launch(nextActivity(WXEntryActivity.class));
        Waits.until("the binding", () -> text(main, R.id.bandWechatTv).equals("已绑定微信"));
        assertTrue(Cache.getMe().isWeixinBind());
        // The first user in the server data is the account signed in here.
        assertEquals("oWXu_wechat_new_0002", server.data().getJSONArray("users").getJSONObject(0).getString("openid"));
    }

    @Test
    public void aWeChatAccountBoundToAnotherUserIsRefused() throws Exception {
        // This account is already bound to another user, so the server refuses. The app shows the
        // failure toast, and both the label and the cached flag stay unbound.
        System.setProperty("wechat.stub.account", "wechat_user");
        MainActivity main = mainWithShop("13800138000", "shop123", 0);
        clickTab(main, R.id.infoIb, InfoFragment.class);
        main.findViewById(R.id.bandWechatTv).performClick();
        launch(nextActivity(WXEntryActivity.class));
        waitForToast("绑定失败，请稍候再试");
        assertEquals("未绑定微信", text(main, R.id.bandWechatTv));
        assertFalse(Cache.getMe().isWeixinBind());
    }

    @Test
    public void checkingForANewVersionSaysWhenThereIsNone() {
        // With version code 1 the server offers nothing newer than this app, so the click only
        // toasts and no version is cached. Raising the code to 2 makes the same click open
        // NewVersionActivity, cache the version and show the badge.
        setServerVersionCode(1);
        final MainActivity main = mainWithShop("13900139000", "li123456", 0);
        clickTab(main, R.id.infoIb, InfoFragment.class);
        assertEquals("检查更新(当前版本:v1.0)", text(main, R.id.newVersionTv));
        main.findViewById(R.id.newVersionTv).performClick();
        waitForToast("已经是最新版本了");
        assertNull(Cache.getVersion());

        setServerVersionCode(2);
        main.findViewById(R.id.newVersionTv).performClick();
        nextActivity(NewVersionActivity.class);
        assertEquals(2, Cache.getVersion().getVersionCode());
        assertTrue(shown(main, R.id.myNumTv));
    }

    // ///////////////// FeedBackActivity ///////////////////

    @Test
    public void feedbackIsSentThenTheScreenCloses() throws Exception {
        MainActivity main = mainWithShop("13900139000", "li123456", 0);
        clickTab(main, R.id.infoIb, InfoFragment.class);
        main.findViewById(R.id.feedBackIv).performClick();
        final FeedBackActivity act = launch(nextActivity(FeedBackActivity.class));
        act.findViewById(R.id.submitTv).performClick();
        assertEquals("写点什么吧!", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.feedbackEt)).setText("希望能导出订单");
        act.findViewById(R.id.submitTv).performClick();
        Waits.until("the confirmation", () -> shown(act, R.id.submitRl));
        Waits.until("the screen to close", () -> act.isFinishing());
        JSONArray feedbacks = server.data().getJSONArray("feedbacks");
        assertEquals("希望能导出订单", feedbacks.getJSONObject(0).getString("content"));
        assertEquals("1002", feedbacks.getJSONObject(0).getString("uid"));
    }

    // ///////////////// NewVersionActivity ///////////////////

    @Test
    public void theNewVersionIsDownloadedThenInstalled() throws Exception {
        // The server's default version is newer, so the badge and the update label appear without
        // any click.
        final MainActivity main = mainWithShop("13900139000", "li123456", 0);
        Waits.until("the new version", () -> shown(main, R.id.myNumTv));
        clickTab(main, R.id.infoIb, InfoFragment.class);
        assertTrue(shown(main, R.id.newTv));
        assertEquals("有新的版本更新，点击更新", text(main, R.id.newVersionTv));
        main.findViewById(R.id.newVersionTv).performClick();
        NewVersionActivity act = launch(nextActivity(NewVersionActivity.class));
        assertEquals("版本号：v1.1.0", text(act, R.id.versionTv));
        // The size is shown in megabytes. The server's file is 0.05 MB, and 0.05 × 1024 × 1024 =
        // 52428.8, which rounds to the 52429 bytes checked below.
        assertEquals("大小：0.05M", text(act, R.id.sizeTv));
        TextView installBt = act.findViewById(R.id.installBt);
        assertEquals("下载", installBt.getText().toString());
        final List<String> shownTexts = new ArrayList<>();
        // Labels are collected as they are set, because by the time the download ends the label
        // reads the install text and the 100% step would be missed.
        installBt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shownTexts.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Returns only after the install intent is started, so the downloaded file is complete and
        // its length must be 52429 bytes.
        installBt.performClick();
        File apk = assertInstalls();
        assertEquals(Math.round(0.05 * 1024 * 1024), apk.length());
        assertTrue(shownTexts.contains("100%"));
        assertEquals("安装", installBt.getText().toString());

        // The browser link opens the version's download address on this test's server in a VIEW
        // intent.
        act.findViewById(R.id.browerTv).performClick();
        Intent browser = Waits.nextActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getBaseUrl() + "/download/shopmanager-1.1.0.apk", browser.getDataString());
    }

    @Test
    public void aFailedDownloadCanBeTriedAgainAndADownloadedFileIsKept() {
        final MainActivity main = mainWithShop("13900139000", "li123456", 0);
        Waits.until("the new version", () -> shown(main, R.id.myNumTv));
        JSONObject version = server.data().getJSONObject("version");
        synchronized (server) {
            // Pointing the version at a missing file makes the next download fail.
            version.put("url", "/download/gone.apk");
        }
        NewVersionActivity act = Robolectric.buildActivity(NewVersionActivity.class).setup().get();
        act.findViewById(R.id.installBt).performClick();
        // A failed download shows a toast and puts the button back to its download label, so the
        // download can be tried again.
        waitForToast("下载失败，请稍候再试");
        assertEquals("下载", text(act, R.id.installBt));

        synchronized (server) {
            version.put("url", "/download/shopmanager-1.1.0.apk");
        }
        act.findViewById(R.id.installBt).performClick();
        File apk = assertInstalls();

        // A new screen finds the file already downloaded and shows the install label straight
        // away. Installing from it offers the very same file.
        NewVersionActivity again = Robolectric.buildActivity(NewVersionActivity.class).setup().get();
        assertEquals("安装", text(again, R.id.installBt));
        again.findViewById(R.id.installBt).performClick();
        assertEquals(apk, assertInstalls());
    }

    // ///////////////// Cache's default shop ///////////////////

    @Test
    public void oneShopIsTheDefaultByItselfSeveralAskAndALostDefaultIsDropped() {
        // A user with a single shop gets it as the default at sign-in. A user with two shops has
        // no default until one is chosen.
        SignInTest.signIn("13900139000", "li123456");
        assertEquals("203", Cache.getDefaultShop().getShopId());

        SignInTest.signIn("13800138000", "shop123");
        assertNull(Cache.getDefaultShop());
        Cache.cacheDefaultShop(Cache.getShops().get(1));
        assertEquals("202", Cache.getDefaultShop().getShopId());

        synchronized (server) {
            // The first user in the server data is the two-shop account. Its shops become 201 and
            // 203, so its cached default 202 is no longer one of them.
            server.data().getJSONArray("users").getJSONObject(0).put("shops", JSONArray.parseArray("[\"201\", \"203\"]"));
        }
        SignInTest.signIn("13900139000", "li123456");
        // The single-shop user's default is not affected by the other account's change.
        assertEquals("203", Cache.getDefaultShop().getShopId());
        SignInTest.signIn("13800138000", "shop123");
        // Signing in again drops the default that is no longer among the user's shops, and with
        // two shops none is picked automatically.
        assertNull(Cache.getDefaultShop());
    }
}
