/*
 * Robolectric tests that drive the app through simulated pushes, the main screen's message tab,
 * the chat screen, the image viewer, voice playback and conversation search, and then check both
 * the views and what Cache stored. The static helpers build push payloads with fastjson, read the
 * shadowed notification manager and vibrator, collect a list's visible rows after running pending
 * main-looper work, and open activities from the intents the app itself starts. Most tests sign in
 * first, then push, then open screens. Cache and the shadowed system services keep their state
 * across calls within a test, so a later assertion sees the effect of every earlier push in that
 * test.
 */
package cn.solritec.shopmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Conversation;
import cn.solritec.shopmanager.model.Message;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.push.PushHandlerManager;
import cn.solritec.shopmanager.ui.ImageShowActivity;
import cn.solritec.shopmanager.ui.MainActivity;
import cn.solritec.shopmanager.ui.MsgActivity;
import cn.solritec.shopmanager.ui.SearchConversationActivity;
import cn.solritec.shopmanager.ui.WebActivity;
import cn.solritec.shopmanager.ui.fragment.MsgFragment;
import cn.solritec.shopmanager.voice.VoicePlayClickListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.uitls.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Pushes (through the manifest's GeTui receiver), the conversation list, the chat screen and the
 * conversation search. User 13900139000's only shop, 203, is the default shop unless said otherwise.
 */
public class PushChatTest extends AppTestBase {

    /**
     * A message of shop 203 with its customer 陈晓, as the server pushes it.
     */
    private static JSONObject message(String id, String dialogId, String type, String content, long addTime) {
        // Passing true makes fastjson keep the keys in insertion order.
        JSONObject m = new JSONObject(true);
        m.put("id", id);
        m.put("dialog_id", dialogId);
        // Every message starts in shop 203. Tests that need another shop overwrite or remove this
        // key afterwards, as the order and rule tests do.
        m.put("shopId", "203");
        m.put("msgType", type);
        m.put("content", content);
        // The time is in seconds: the message tab test expects the row to show this value
        // multiplied by 1000 as a Date.
        m.put("add_time", addTime);
        m.put("from_uid", "1002");
        m.put("from_name", "萌宠之家");
        m.put("to_uid", "1101");
        m.put("to_name", "陈晓");
        // Defaults to an incoming message. The chat test sets "send" to get the user's own row
        // layout.
        m.put("receive_send", "receive");
        return m;
    }

    /**
     * Builds a news push with the given number of articles, numbered from 1 in their titles so
     * news(2) yields two titles that tests can tell apart. Passing 0 gives an empty article array.
     */
    private static JSONObject news(int articles) {
        JSONArray as = new JSONArray();
        for (int i = 1; i <= articles; i++) {
            JSONObject a = new JSONObject(true);
            a.put("title", "养狗小知识" + i);
            a.put("description", "夏天遛狗的时间");
            a.put("url", "http://www.shopsite.example/news/" + i);
            as.add(a);
        }
        JSONObject news = new JSONObject(true);
        news.put("msgType", "news");
        // The articles go under "as". The rule test's news push lacks this key and is expected to
        // be dropped.
        news.put("as", as);
        return news;
    }

    /**
     * Returns every notification posted so far. An empty list is how tests check that a push
     * stayed silent.
     */
    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * Returns the shadowed vibrator's requested duration: 0 if it never vibrated, and 500 is what
     * tests expect after one vibrating push.
     */
    private static long vibrated() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /**
     * The rows the list shows now, its header left out.
     */
    private static List<View> rows(ListView lv) {
        // Running the main looper's pending work first lets adapter updates posted by a push reach
        // the list before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> rows = new ArrayList<View>();
        // Only attached children are visited, so rows scrolled off screen are not returned; this
        // is why msgTab scrolls to the end before lastRow is used.
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Maps each child to its adapter position and skips header positions. With one header,
            // the child at position 0 is dropped and the child at position 1 becomes rows.get(0).
            if (lv.getPositionForView(lv.getChildAt(i)) >= lv.getHeaderViewsCount()) {
                rows.add(lv.getChildAt(i));
            }
        }
        return rows;
    }

    private static View lastRow(ListView lv) {
        List<View> rows = rows(lv);
        // If no rows are visible, the index is -1 and get throws.
        return rows.get(rows.size() - 1);
    }

    private static ListView conversationList(MainActivity main) {
        // Returns null until the message fragment exists and has created its view, which keeps
        // msgTab's wait polling.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgFragment && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.lv);
            }
        }
        return null;
    }

    /**
     * The main screen on its message tab once the list holds count rows, scrolled to its end.
     */
    private static ActivityController<MainActivity> msgTab(final int count) {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        main.findViewById(R.id.msgIb).performClick();
        Waits.until(count + " rows", () -> {
            ListView lv = conversationList(main);
            if (lv == null) {
                return false;
            }
            // Each poll scrolls to the last item, so a list that loads more as its end comes into
            // view keeps loading until it reaches count; the paging test relies on this to reach
            // 22 rows.
            lv.setSelection(lv.getCount() - 1);
            // Headers are not counted. For example, msgTab(2) waits until getCount() is 3 on a
            // list with one header.
            return lv.getCount() - lv.getHeaderViewsCount() == count;
        });
        return controller;
    }

    /**
     * Opens the chat of the list's first row, the main screen going to the background as on a phone.
     */
    private static ActivityController<MsgActivity> openFirstChat(ActivityController<MainActivity> main) {
        // Position 1 skips the header at position 0. No view or id is passed.
        conversationList(main.get()).performItemClick(null, 1, 0);
        // The chat is built from the intent that the row click started, so it gets whatever extras
        // the main screen put on it.
        ActivityController<MsgActivity> chat = Robolectric.buildActivity(MsgActivity.class, nextActivity(MsgActivity.class)).setup();
        // The main screen is paused and stopped only after the chat is set up, so the chat is the
        // foreground screen when pushes arrive. Callers can later restart the main screen.
        main.pause().stop();
        return chat;
    }

    /**
     * Opens the latest notification, which goes through the main screen to the chat.
     */
    private static MsgActivity openNotifiedChat() throws Exception {
        // The main screen must be launched from the notification's intent first, because that
        // launch is what starts the chat intent fetched next.
        launch(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        return launch(nextActivity(MsgActivity.class));
    }

    private static ListView messageList(MsgActivity chat) {
        return (ListView) chat.findViewById(R.id.lv);
    }

    /**
     * Writes a blank PNG of w by h pixels into the cache directory and returns its path. The size
     * matters to the image screen test: 400 by 300 gives a height of three quarters of the width.
     */
    private static String imageFile(String name, int w, int h) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The stream is closed before the path is returned, so the file is complete when the app
        // reads it.
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * A voice file that MediaPlayer can play, lasting 2.5 s.
     */
    private static String voiceFile() {
        // No bytes are written to this path. ShadowMediaPlayer answers from the info registered
        // for this data source, so playback works without a real file.
        String voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v1.amr").getAbsolutePath();
        // MediaInfo(2500, 0) means a 2500 ms duration and no preparation delay. The chat test
        // expects this to show as 3".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2500, 0));
        return voice;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same, and the event is delivered synchronously through
        // dispatchTouchEvent.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * A touch event of two fingers at (x0, 100) and (x1, 100).
     */
    private static void touch2(View v, int action, float x0, float x1) {
        // The first pointer keeps the default id 0 and the second gets id 1.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = x0;
        pc[0].y = 100;
        pc[1].x = x1;
        pc[1].y = 100;
        long t = SystemClock.uptimeMillis();
        // Arguments after the coordinates: metaState 0, buttonState 0, x and y precision 1, device
        // 0, edge flags 0, source 0, flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // ---------------------------------- pushes ----------------------------------

    @Test
    public void aMessageWithNoScreenOpenIsCountedNotifiedAndOpensItsChat() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        push("message", message("m1", "203_1101", "text", "在吗？", 1458400000));
        push("message", message("m2", "203_1101", "image", "/nowhere.jpg", 1458400060));

        // Both pushes go to the same dialog, so its unread count is 2.
        assertEquals(2, Cache.getUnreadNum("203", "203_1101"));
        Notification n = notifications().get(0);
        assertEquals("陈晓", shadowOf(n).getContentTitle());
        // The notification shows the latest message, the image, as its placeholder text.
        assertEquals("[图片]", shadowOf(n).getContentText());
        // The notification's intent carries the id of the latest message, m2 rather than m1.
        assertEquals("m2", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("message_id"));

        MsgActivity chat = openNotifiedChat();
        assertEquals("陈晓", text(chat, R.id.titleTv));
        assertEquals(2, messageList(chat).getAdapter().getCount());
        // Opening the chat resets the dialog's unread count to 0.
        assertEquals(0, Cache.getUnreadNum("203", "203_1101"));
    }

    @Test
    public void aMessageWhileTheMessageTabIsShownGoesToItsListAndVibrates() {
        SignInTest.signIn("13900139000", "li123456");
        // The shop starts with two conversations. The push adds a third conversation, which the
        // test expects as the first row.
        ActivityController<MainActivity> main = msgTab(2);
        JSONObject m = message("m1", "203_1103", "voice", null, 1458400000);
        m.put("to_name", "周杰");
        push("message", m);

        View row = rows(conversationList(main.get())).get(0);
        assertEquals("周杰", text(row, R.id.nameTv));
        assertEquals("[语音]", text(row, R.id.contentTv));
        assertEquals("1", text(row, R.id.numTv));
        assertEquals("1", text(main.get(), R.id.msgNumTv));
        // While the tab is visible, the push vibrates for 500 ms and posts no notification.
        assertEquals(500, vibrated());
        assertTrue(notifications().isEmpty());

        // read, then back on the list
        openFirstChat(main).pause().stop().destroy();
        main.restart().resume();
        row = rows(conversationList(main.get())).get(0);
        assertEquals(View.GONE, row.findViewById(R.id.numTv).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.msgNumTv).getVisibility());
    }

    @Test
    public void aMessageOfTheOpenChatAppearsThereAtOnce() {
        SignInTest.signIn("13900139000", "li123456");
        ActivityController<MsgActivity> controller = openFirstChat(msgTab(2));
        MsgActivity chat = controller.get();
        // The resumed chat is expected to be registered with PushHandlerManager; after pause the
        // test expects it to be gone again.
        assertSame(chat, PushHandlerManager.getInstance().getMsgActivity());

        push("message", message("m1", "203_1101", "text", "这周六可以", 1458400000));
        // A push for the open dialog is appended as the last row, without an unread count,
        // notification or vibration.
        assertEquals("这周六可以", text(lastRow(messageList(chat)), R.id.contentTv));
        assertEquals(0, Cache.getUnreadNum("203", "203_1101"));
        assertTrue(notifications().isEmpty());
        assertEquals(0, vibrated());

        // another conversation's message is counted and vibrates
        push("message", message("m2", "203_1103", "text", "到了吗", 1458400010));
        // The other dialog's message stays out of this chat's list, which still holds one row.
        assertEquals(1, messageList(chat).getAdapter().getCount());
        assertEquals(1, Cache.getUnreadNum("203", "203_1103"));
        assertEquals(500, vibrated());

        // once the chat is left, its messages are counted and notified again
        controller.pause();
        assertNull(PushHandlerManager.getInstance().getMsgActivity());
        push("message", message("m3", "203_1101", "text", "那就周六", 1458400020));
        assertEquals(1, Cache.getUnreadNum("203", "203_1101"));
        // After pause, a message for the same dialog is counted and notified again.
        assertEquals("那就周六", shadowOf(notifications().get(0)).getContentText());
    }

    @Test
    public void anOrderPushShowsTheOrderWhosePageTheChatOpens() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        JSONObject order = new JSONObject(true);
        order.put("id", "3101");
        order.put("shop_id", "203");
        order.put("order_name", "柯基寄养2天");
        order.put("status", "ispaid");
        order.put("url", "http://www.shopsite.example/order/3101");
        // The order push has no message id, and without shopId the shop comes only from the
        // order's shop_id.
        JSONObject m = message(null, "203_1101", "order", "订单已支付", 1458400000);
        m.remove("shopId");
        m.put("order", order);
        push("order", m);

        assertEquals("订单状态更新", shadowOf(notifications().get(0)).getContentTitle());
        View row = rows(messageList(openNotifiedChat())).get(0);
        assertEquals("柯基寄养2天", text(row, R.id.nameTv));
        // The raw status "ispaid" is expected to show as its label.
        assertEquals("已支付", text(row, R.id.orderStatusTv));
        assertEquals("订单已支付", text(row, R.id.contentTv));
        // Clicking the order block is expected to open a WebActivity with the order's url.
        row.findViewById(R.id.orderLl).performClick();
        assertEquals("http://www.shopsite.example/order/3101", nextActivity(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void aNewsPushGoesToTheShopsServiceChatWithItsArticles() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        push("news", news(1));
        // News is counted under dialog "s203u1" of shop 203, not under any customer's dialog.
        assertEquals(1, Cache.getUnreadNum("203", "s203u1"));
        MsgActivity chat = openNotifiedChat();
        View stored = rows(messageList(chat)).get(0);
        assertEquals("养狗小知识1", text(stored, R.id.titleTv));
        stored.findViewById(R.id.articleRl).performClick();
        assertEquals("http://www.shopsite.example/news/1", nextActivity(WebActivity.class).getStringExtra("url"));

        // A second news push while the chat is open is appended as one row: its first article
        // fills the main block and the second goes under articleMoreLl.
        push("news", news(2));
        View row = lastRow(messageList(chat));
        assertEquals("养狗小知识1", text(row, R.id.titleTv));
        assertEquals("养狗小知识2", text(row.findViewById(R.id.articleMoreLl), R.id.titleTv));
    }

    @Test
    public void aLinkPushNotifiesAndOpensItsPageThroughTheMainScreen() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        // A link push carries raw JSON with only a title, a description and a url.
        push("link", "{\"title\":\"新功能上线\",\"description\":\"店铺可以设置营业时间了\",\"url\":\"http://www.shopsite.example/news/9\"}");
        Notification n = notifications().get(0);
        assertEquals("新功能上线", shadowOf(n).getContentTitle());
        assertEquals("店铺可以设置营业时间了", shadowOf(n).getContentText());
        launch(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("http://www.shopsite.example/news/9", nextActivity(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void shopPushesOpenAndCloseTheUsersShops() {
        SignInTest.signIn("13900139000", "li123456");
        // Opening shop 204 appends it after the user's existing shop 203.
        push("shop_open", "{\"shop_id\":\"204\",\"shop_name\":\"狗狗乐园\"}");
        List<Shop> shops = Cache.getMe().getShops();
        assertEquals(2, shops.size());
        assertEquals("狗狗乐园", shops.get(1).getShopName());

        push("shop_close", "{\"shop_id\":\"204\"}");
        assertEquals(1, Cache.getUser("1002").getShops().size());
        // Closing a shop that is not the default starts no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // closing the default shop leaves no default shop and restarts the main screen
        push("shop_close", "{\"shop_id\":\"203\"}");
        assertTrue(Cache.getUser("1002").getShops().isEmpty());
        assertNull(Cache.getDefaultShop());
        // Fails unless closing the default shop started MainActivity.
        nextActivity(MainActivity.class);
    }

    // ---------------------------------- the message tab ----------------------------------

    @Test
    public void theMessageTabListsStoredAndServerConversationsNewestFirst() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        // This timestamp is older than the first server conversation's, so the pushed row is
        // expected in the middle.
        JSONObject m = message("m1", "203_1102", "image", "/nowhere.jpg", 1458250000);
        m.put("to_name", "赵敏");
        // The avatar is a local file written just before, so loading it needs no network.
        m.put("to_avatar", imageFile("zhao.png", 48, 48));
        push("message", m);
        // Three rows: the shop's two conversations plus the pushed one.
        ActivityController<MainActivity> main = msgTab(3);

        List<View> rows = rows(conversationList(main.get()));
        assertEquals("陈晓", text(rows.get(0), R.id.nameTv));
        assertEquals("请问周末可以寄养吗？", text(rows.get(0), R.id.contentTv));
        // The first conversation has no unread messages, so its badge is hidden, while the pushed
        // row shows 1.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.numTv).getVisibility());
        assertEquals("赵敏", text(rows.get(1), R.id.nameTv));
        assertEquals("[图片]", text(rows.get(1), R.id.contentTv));
        assertEquals(DateUtils.getTimestampString(new Date(1458250000000L)), text(rows.get(1), R.id.timeTv));
        assertEquals("1", text(rows.get(1), R.id.numTv));
        final ImageView avatar = rows.get(1).findViewById(R.id.avatarIv);
        // The avatar loads asynchronously, so the test polls until a bitmap is set.
        Waits.until("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals("周杰", text(rows.get(2), R.id.nameTv));

        assertEquals("陈晓", text(openFirstChat(main).get(), R.id.titleTv));
    }

    @Test
    public void theMessageTabPagesFromTheServerAndThenFromTheDatabase() {
        SignInTest.signIn("13900139000", "li123456");
        // The fixture array holds six conversations, indices 0 to 5. Twenty clones of entry 4 are
        // added with ids 203_30 to 203_319 and add_time rising from 1457000000, so the last clone
        // added is the newest and 客户0 sorts last.
        JSONArray conversations = server.data().getJSONArray("conversations");
        for (int i = 0; i < 20; i++) {
            JSONObject c = (JSONObject) conversations.getJSONObject(4).clone();
            c.put("id", "203_3" + i);
            c.put("to_name", "客户" + i);
            c.put("add_time", 1457000000 + i);
            conversations.add(c);
        }
        // 20 from the server, the last 2 from its next page
        ListView lv = conversationList(msgTab(22).get());
        assertEquals("客户0", text(lastRow(lv), R.id.nameTv));

        // the server forgets them: 20 from the database and the server, the last 2 from the database
        conversations.subList(6, 26).clear();
        lv = conversationList(msgTab(22).get());
        assertEquals("客户0", text(lastRow(lv), R.id.nameTv));
    }

    @Test
    public void pullingTheMessageListDownReloadsIt() {
        SignInTest.signIn("13900139000", "li123456");
        final ListView lv = conversationList(msgTab(2).get());
        JSONObject newer = (JSONObject) server.data().getJSONArray("conversations").getJSONObject(4).clone();
        newer.put("id", "203_1104");
        newer.put("to_name", "孙丽");
        newer.put("add_time", 1458500000);
        server.data().getJSONArray("conversations").add(newer);

        // Pressing near the top and dragging down in two steps to y 400 pulls the list past its
        // top.
        touch(lv, MotionEvent.ACTION_DOWN, 100, 10);
        touch(lv, MotionEvent.ACTION_MOVE, 100, 200);
        touch(lv, MotionEvent.ACTION_MOVE, 100, 400);
        touch(lv, MotionEvent.ACTION_UP, 100, 400);
        // Subtracting 1 leaves out the header. Three rows means the two conversations plus the one
        // added to the fixture before the pull.
        Waits.until("the reload", () -> lv.getCount() - 1 == 3);
        // The added conversation has the latest add_time, so it is expected first.
        assertEquals("孙丽", text(rows(lv).get(0), R.id.nameTv));
    }

    @Test
    public void aShopWithoutConversationsShowsTheNoConversationRow() {
        SignInTest.signIn("13900139000", "li123456");
        server.data().put("conversations", new JSONArray());
        // With no conversations, the list holds the single placeholder row, so the wait is for 1.
        ListView lv = conversationList(msgTab(1).get());
        assertNotNull(rows(lv).get(0).findViewById(R.id.noConversationLl));
    }

    // ---------------------------------- the chat screen ----------------------------------

    @Test
    public void theChatShowsEachMessageTypeOldestFirst() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        // The user's own reply is pushed before the earlier customer message, yet the chat is
        // expected to show them by add_time.
        JSONObject mine = message("m2", "203_1101", "text", "可以的", 1458400100);
        mine.put("receive_send", "send");
        push("message", mine);
        push("message", message("m1", "203_1101", "text", "周末可以寄养吗", 1458400000));
        push("message", message("m3", "203_1101", "image", imageFile("p1.png", 40, 30), 1458400200));
        JSONObject voice = message("m4", "203_1101", "voice", null, 1458400300);
        voice.put("voice", voiceFile());
        push("message", voice);

        List<View> rows = rows(messageList(openNotifiedChat()));
        assertEquals("周末可以寄养吗", text(rows.get(0), R.id.contentTv));
        assertEquals("可以的", text(rows.get(1), R.id.contentTv));
        // the user's own message has its avatar after the text, the customer's before it
        assertSame(rows.get(1).findViewById(R.id.avatarIv), ((ViewGroup) rows.get(1).findViewById(R.id.contentTv).getParent()).getChildAt(1));
        assertSame(rows.get(0).findViewById(R.id.avatarIv), ((ViewGroup) rows.get(0).findViewById(R.id.contentTv).getParent()).getChildAt(0));
        assertNotNull(rows.get(2).findViewById(R.id.imageIv));
        assertEquals("3\"", text(rows.get(3), R.id.voiceTimeTv));
        // An unplayed voice message shows its unread dot.
        assertEquals(View.VISIBLE, rows.get(3).findViewById(R.id.unreadIv).getVisibility());
    }

    @Test
    public void anImageOpensTheImageScreenWhereItFitsZoomsAndMoves() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        // 400 by 300 pixels, so the fitted height is three quarters of the fitted width.
        push("message", message("m1", "203_1101", "image", imageFile("p1.png", 400, 300), 1458400000));
        rows(messageList(openNotifiedChat())).get(0).findViewById(R.id.imageIv).performClick();

        ImageShowActivity show = launch(nextActivity(ImageShowActivity.class));
        final ImageView iv = show.findViewById(R.id.iv);
        Waits.until("the picture", () -> iv.getDrawable() != null);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv.getLayoutParams();
        int fitted = lp.width;
        // The fitted width plus equal left and right margins spans the screen width.
        assertEquals(show.getResources().getDisplayMetrics().widthPixels, fitted + 2 * lp.leftMargin);
        assertEquals(fitted * 3 / 4, lp.height);

        View screen = show.findViewById(R.id.rl_total);
        // Two quick down-up pairs at the same point form a double tap.
        for (int i = 0; i < 2; i++) { // double tap: the picture's own size
            touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
            touch(screen, MotionEvent.ACTION_UP, 100, 100);
        }
        // After the double tap, the picture shows at its own width of 400.
        assertEquals(400, lp.width);
        int left = lp.leftMargin;
        touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
        touch(screen, MotionEvent.ACTION_MOVE, 80, 100);
        touch(screen, MotionEvent.ACTION_UP, 80, 100);
        // Dragging 20 px to the left moves the left margin 20 px to the left.
        assertEquals(left - 20, lp.leftMargin);

        touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
        // The second pointer, at index 1, goes down 5 px from the first.
        touch2(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 105);
        touch2(screen, MotionEvent.ACTION_MOVE, 100, 300); // fingers that start together don't zoom
        assertEquals(400, lp.width);
        touch2(screen, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);

        touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
        touch2(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        // The distance between the fingers drops from 100 px to 50 px, so the width is expected to
        // halve from 400 to 200.
        touch2(screen, MotionEvent.ACTION_MOVE, 100, 150); // pinched to half
        assertEquals(200, lp.width);
        touch2(screen, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150);
        // On release after the pinch, the picture returns to its fitted width.
        assertEquals(fitted, lp.width);
    }

    @Test
    public void aVoiceMessagePlaysIsMarkedPlayedAndStops() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        JSONObject voice = message("m1", "203_1101", "voice", null, 1458400000);
        voice.put("voice", voiceFile());
        push("message", voice);
        JSONObject lost = message("m2", "203_1101", "voice", null, 1458400100);
        // Nothing is registered or written for lost.amr, so playing it has no data source.
        lost.put("voice", new File(RuntimeEnvironment.getApplication().getCacheDir(), "lost.amr").getAbsolutePath());
        push("message", lost);

        List<View> rows = rows(messageList(openNotifiedChat()));
        View row = rows.get(0);
        row.findViewById(R.id.voiceRl).performClick();
        // isPlaying is a static flag, so it reflects whichever voice row was clicked last.
        assertTrue(VoicePlayClickListener.isPlaying);
        assertEquals(View.GONE, row.findViewById(R.id.unreadIv).getVisibility());
        // Playing is expected to store isPlay as 1 for the message in the database, besides hiding
        // the unread dot.
        assertEquals(1, Cache.getDbUitls().findById(Message.class, "m1").getIsPlay());
        // A second click on the playing voice stops it.
        row.findViewById(R.id.voiceRl).performClick();
        assertFalse(VoicePlayClickListener.isPlaying);

        rows.get(1).findViewById(R.id.voiceRl).performClick(); // its file is gone
        assertFalse(VoicePlayClickListener.isPlaying);
        // A missing file is expected to log a warning under this tag and not play.
        assertTrue(ShadowLog.getLogsForTag("VoicePlayClickListener").stream().anyMatch(log -> log.type == Log.WARN));
    }

    // ---------------------------------- search ----------------------------------

    @Test
    public void searchFindsTheDefaultShopsConversationsByName() {
        // This user has two shops. Making each one the default in turn and loading its tab stores
        // both shops' conversations, so the search must filter by the default shop.
        SignInTest.signIn("13800138000", "shop123");
        Cache.cacheDefaultShop(Cache.getShops().get(0));
        msgTab(3); // shop 201's, 赵敏's among them
        Cache.cacheDefaultShop(Cache.getShops().get(1));
        // The last default shop, 202, is the one searched. Its only conversation matches the name,
        // while the match in shop 201 must not appear.
        msgTab(1); // shop 202's: 赵敏's

        SearchConversationActivity search = Robolectric.buildActivity(SearchConversationActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.nameEt)).setText("赵");
        ListView lv = search.findViewById(R.id.lv);
        List<View> rows = rows(lv);
        assertEquals(1, rows.size());
        assertEquals("[图片]", text(rows.get(0), R.id.contentTv));
        // Position 0 is this list's first row; rows() found no header to skip here.
        lv.performItemClick(rows.get(0), 0, 0);
        MsgActivity chat = Robolectric.buildActivity(MsgActivity.class, nextActivity(MsgActivity.class)).setup().get();
        assertEquals("赵敏", text(chat, R.id.titleTv));
    }

    // ---------------------------------- rules ----------------------------------

    @Test
    public void theReceiverDropsMessagesItCannotPlace() throws Exception {
        // The message is built before any sign-in and reused, with one field changed before each
        // later push.
        JSONObject m = message("m1", "201_1101", "text", "你好", 1458400000);
        m.put("shopId", "201");
        SignInTest.signIn("13800138000", "shop123");
        // Each push below lacks something needed to place it: a default shop, a matching shop, an
        // id, a type, an order, articles, or valid JSON.
        push("message", m); // its shop is the user's, but no default shop is chosen among two
        SignInTest.signIn("13900139000", "li123456");
        push("message", m); // another shop's
        m.put("shopId", "203");
        m.remove("id");
        push("message", m);
        m.put("id", "m1");
        m.remove("msgType");
        push("message", m);
        push("order", message("m2", "203_1101", "order", "订单", 1458400000)); // without its order
        push("news", message("m3", "203_1101", "news", "资讯", 1458400000)); // without articles
        push("message", "not json");

        // Nothing was stored for any of these pushes: no message, no conversation in shop 201 or
        // 203, and no notification.
        assertNull(Cache.getDbUitls().findById(Message.class, "m1"));
        assertNull(Cache.getDbUitls().findById(Conversation.class, "201_1101"));
        assertNull(Cache.getDbUitls().findById(Conversation.class, "203_1101"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aConversationTakesItsLatestMessageAndARepeatedPushCountsOnce() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        push("message", message("m1", "203_1101", "text", "在吗？", 1458400000));
        // Pushing the same id a second time is counted once, so this dialog ends with 2 unread
        // messages, not 3.
        push("message", message("m1", "203_1101", "text", "在吗？", 1458400000));
        push("message", message("m2", "203_1101", "text", "周六见", 1458400100));
        JSONObject m3 = message("m3", "203_1103", "text", "好的", 1458400200);
        m3.put("to_name", "周杰");
        push("message", m3);

        Conversation c = Cache.getDbUitls().findById(Conversation.class, "203_1101");
        assertEquals("周六见", c.getContent());
        // The conversation takes the content and add_time of its latest message, m2.
        assertEquals(1458400100, c.getAddTime());
        assertEquals("陈晓", c.getShowName());
        assertEquals("203", c.getShopId());
        assertEquals(2, Cache.getUnreadNum("203", "203_1101"));
        assertEquals(1, Cache.getUnreadNum("203", "203_1103"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab badge sums unread messages across dialogs: 2 plus 1 gives 3.
        assertEquals("3", text(main, R.id.msgNumTv));
    }
}
