/*
 * Tests the order tab, order search and the in-app web pages against the local server's order
 * data. The list helpers idle the main looper and read names from the ListView's laid-out
 * children, so checks see only rows that are on screen. Waits polls until the expected names
 * appear while requests finish on other threads. Orders are added straight to the server's data
 * under its lock and announced with push broadcasts. The web tests call the WebView's client and
 * chrome client through Robolectric shadows and check loaded URLs, cookies, the clipboard and
 * started intents.
 */
package cn.solritec.shopmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solritec.shopmanager.api.ShopOrderListApi;
import cn.solritec.shopmanager.api.handler.ApiHandlerUtils;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Order;
import cn.solritec.shopmanager.model.OrderType;
import cn.solritec.shopmanager.ui.MainActivity;
import cn.solritec.shopmanager.ui.SearchOrderActivity;
import cn.solritec.shopmanager.ui.WebActivity;
import cn.solritec.shopmanager.ui.WeiShopManagerActivity;
import cn.solritec.shopmanager.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.api.CoreApi;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order tab, order search and the web pages. The screen is tall enough to show a whole page
 * of orders, so the list's footer comes into view and loads the next page as it would on a phone.
 */
@Config(qualifiers = "h3000dp")
public class OrderWebTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The names of the orders the list shows. */
    private static List<String> rows(ListView lv) {
        // Idling first runs pending layout and posted work, so the children match the adapter.
        // Children with no nameTv are skipped.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = lv.getChildAt(i).findViewById(R.id.nameTv);
            if (tv != null) {
                names.add(tv.getText().toString());
            }
        }
        return names;
    }

    private static void waitForRows(final ListView lv, final String... names) {
        // Compares the whole visible list, in order. With no names given it waits for a list with
        // no order rows.
        Waits.until("orders " + Arrays.toString(names), () -> rows(lv).equals(Arrays.asList(names)));
    }

    private static String footerText(ListView lv) {
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the last laid-out child as the footer. Its more-text is empty once no further page
        // remains, which is what the tests wait for.
        return ((TextView) lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.moreTv)).getText().toString();
    }

    /**
     * Returns the matching TextView itself, not its row; callers click it or its parent. Fails the
     * test when no child has the text.
     */
    private static View childWithText(ViewGroup parent, int textViewId, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            TextView tv = parent.getChildAt(i).findViewById(textViewId);
            if (tv != null && tv.getText().toString().equals(text)) {
                return tv;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Pulls the list down past its header and lets go. */
    private static void pull(ListView lv) {
        // Touches down at y 10, drags to y 400 and lifts there: a 390-pixel pull downwards.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private MainActivity orderTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.orderIb).performClick();
        // Idled so the tab switch and the order fragment's first views are in place before the
        // test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** 13800138000 with shop 201 picked as the default. */
    private static void signInWithShop201() {
        SignInTest.signIn("13800138000", "shop123");
        // Index 0 is shop 201, whose 13 orders need more than one page.
        Cache.cacheDefaultShop(Cache.getShops().get(0));
    }

    private void addOrder(String id, String shopId, String name, String type, String status) {
        // The order number is a fixed prefix followed by the id, and the other fields shown are
        // the same for every order. The id, shop, name, type and status are set per call, and a
        // null status is stored as a JSON null.
        JSONObject o = JSON.parseObject("{\"order_id\":\"2016032000" + id + "\",\"uid\":\"1101\",\"order_pic\":\"\","
                + "\"add_time\":1458400000,\"account\":10.0,\"contacts\":\"陈晓\",\"url\":\"http://www.shopsite.example/order/" + id + "\"}");
        o.put("id", id);
        o.put("shop_id", shopId);
        o.put("order_name", name);
        o.put("type", type);
        o.put("status", status);
        synchronized (server) {
            // After a reload the list shows higher ids first, so orders added here with ids above
            // the existing ones appear at the top.
            server.data().getJSONArray("orders").add(o);
        }
    }

    private static void pushOrder(String id, String shopId, String type, String status) {
        // Built by string concatenation, so ids, types and statuses must not contain quotes. The
        // dialog id joins the shop id and the customer uid.
        String message = "{\"msgType\":\"order\",\"dialog_id\":\"" + shopId + "_1101\",\"content\":\"订单状态更新\",\"add_time\":1458400000,"
                + "\"order\":{\"id\":\"" + id + "\",\"shop_id\":\"" + shopId + "\",\"type\":\"" + type + "\",\"status\":\"" + status + "\"}}";
        JSONObject push = new JSONObject();
        push.put("type", "order");
        // Here the content is already JSON text, whereas AppTestBase.push turns a JSONObject into
        // text itself.
        push.put("content", message);
        app().sendBroadcast(PushManager.payloadIntent(app(), push.toJSONString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ order tab

    @Test
    public void theOrderTabListsTheShopsOrdersAndOpensOne() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        MainActivity main = orderTab();
        ListView lv = main.findViewById(R.id.lv);
        // Shop 203's seven orders are fewer than a page of 10, so all of them show at once.
        waitForRows(lv, "宠物玩具球", "猫咪洗澡", "贵宾寄养6天", "宠物航空箱", "泰迪美容造型", "柯基寄养2天", "皇家小型犬粮2kg");
        assertEquals("全部订单", ((TextView) main.findViewById(R.id.orderTypesTv)).getText().toString());

        // Child 0 is the list header, so child 2, at adapter position 2, is the second order.
        lv.performItemClick(lv.getChildAt(2), 2, 0);
        Intent web = nextActivity(WebActivity.class);
        assertEquals("http://www.shopsite.example/order/20160315116082", web.getStringExtra("url"));
    }

    @Test
    public void typeAndStatusChoicesReloadTheList() {
        SignInTest.signIn("13900139000", "li123456");
        MainActivity main = orderTab();
        ListView lv = main.findViewById(R.id.lv);
        waitForRows(lv, "宠物玩具球", "猫咪洗澡", "贵宾寄养6天", "宠物航空箱", "泰迪美容造型", "柯基寄养2天", "皇家小型犬粮2kg");

        View panel = main.findViewById(R.id.orderTypesLl);
        main.findViewById(R.id.OrderTypeRl).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup types = main.findViewById(R.id.orderTypesListLl);
        // Four type choices; the status row below holds seven choices.
        assertEquals(4, types.getChildCount());
        // Choosing a type closes the panel, relabels the bar and reloads the list with that type's
        // two orders.
        childWithText(types, R.id.orderTypeNameTv, "寄养订单").performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("寄养订单", ((TextView) main.findViewById(R.id.orderTypesTv)).getText().toString());
        waitForRows(lv, "贵宾寄养6天", "柯基寄养2天");

        ViewGroup statuses = main.findViewById(R.id.statusLl);
        assertEquals(7, statuses.getChildCount());
        ((View) childWithText(statuses, R.id.statusNameTv, "待支付").getParent()).performClick();
        waitForRows(lv, "贵宾寄养6天");
        // Both choices are saved in Cache by their codes.
        assertEquals("jiyang", Cache.getDefaultOrderType().getE());
        assertEquals("topay", Cache.getDefaultOrderStatus().getE());
    }

    @Test
    public void theFooterLoadsTheNextPageAfterTheLastOrder() throws Exception {
        signInWithShop201();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.orderIb).performClick();
        // One task at a time until the first page is laid out (header, 10 orders, footer), so the
        // next page, which that layout asks for, can't be in yet.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after 15 seconds. Sleeping briefly while the looper is idle lets the request
        // thread post its answer.
        long end = System.currentTimeMillis() + 15000;
        // Twelve children means the header, the first 10 orders and the footer.
        while (main.findViewById(R.id.lv) == null || ((ListView) main.findViewById(R.id.lv)).getChildCount() < 12) {
            assertTrue("timed out waiting for the first page", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        ListView lv = main.findViewById(R.id.lv);
        ListAdapter adapter = lv.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, lv); // the footer drawn again while the next page loads
        // Ten orders from the first page and three from the second, 13 in all, with none repeated.
        // The footer text then empties because no page remains.
        waitForRows(lv, "拉布拉多寄养4天", "宠物沐浴露", "狗狗修剪指甲", "柴犬寄养2天", "狗窝（中号）", "萨摩耶寄养3天", "狗狗磨牙棒",
                "哈士奇寄养7天", "狗狗洗澡", "比熊寄养4天", "宠物牵引绳", "金毛寄养5天", "泰迪寄养3天");
        Waits.until("the last page", () -> footerText(lv).isEmpty());
    }

    @Test
    public void pullingTheListDownReloadsIt() {
        SignInTest.signIn("13900139000", "li123456");
        MainActivity main = orderTab();
        ListView lv = main.findViewById(R.id.lv);
        waitForRows(lv, "宠物玩具球", "猫咪洗澡", "贵宾寄养6天", "宠物航空箱", "泰迪美容造型", "柯基寄养2天", "皇家小型犬粮2kg");
        // The order with a null status must still come back and be shown after the reload.
        addOrder("3026", "203", "新订单", "fuwu", "topay");
        addOrder("3027", "203", "还没有状态的订单", "fuwu", null);

        // The pull reloads from the first page, so both new orders appear at the top.
        pull(lv);
        waitForRows(lv, "还没有状态的订单", "新订单", "宠物玩具球", "猫咪洗澡", "贵宾寄养6天", "宠物航空箱", "泰迪美容造型", "柯基寄养2天", "皇家小型犬粮2kg");
    }

    @Test
    public void anOrderPushForTheShownShopReloadsTheList() {
        SignInTest.signIn("13900139000", "li123456");
        MainActivity main = orderTab();
        ListView lv = main.findViewById(R.id.lv);
        waitForRows(lv, "宠物玩具球", "猫咪洗澡", "贵宾寄养6天", "宠物航空箱", "泰迪美容造型", "柯基寄养2天", "皇家小型犬粮2kg");
        addOrder("3026", "203", "新订单", "fuwu", "topay");
        // The push names the shop on screen, and its type and status pass the all-orders filter,
        // so the list reloads.
        pushOrder("3026", "203", "fuwu", "topay");
        waitForRows(lv, "新订单", "宠物玩具球", "猫咪洗澡", "贵宾寄养6天", "宠物航空箱", "泰迪美容造型", "柯基寄养2天", "皇家小型犬粮2kg");
    }

    @Test
    public void onlyPushedOrdersThatPassTheChosenFiltersReload() {
        SignInTest.signIn("13900139000", "li123456");
        MainActivity main = orderTab();
        ListView lv = main.findViewById(R.id.lv);
        main.findViewById(R.id.OrderTypeRl).performClick();
        childWithText((ViewGroup) main.findViewById(R.id.orderTypesListLl), R.id.orderTypeNameTv, "寄养订单").performClick();
        waitForRows(lv, "贵宾寄养6天", "柯基寄养2天");

        addOrder("3027", "203", "改成寄养的订单", "jiyang", "topay");
        // The server holds this order with the chosen type jiyang, but this push says fuwu. The
        // app must judge by the pushed type and skip the reload; only the second push, with
        // jiyang, reloads the list.
        pushOrder("3027", "203", "fuwu", "topay");
        // 300 ms gives any reload the first push caused time to show before the rows are checked.
        long settled = System.currentTimeMillis() + 300;
        Waits.until("a moment", () -> System.currentTimeMillis() > settled);
        assertEquals(Arrays.asList("贵宾寄养6天", "柯基寄养2天"), rows(lv));
        pushOrder("3027", "203", "jiyang", "topay");
        waitForRows(lv, "改成寄养的订单", "贵宾寄养6天", "柯基寄养2天");
    }

    @Test
    public void theOrderTabShowsNoOrdersWithoutAShopOrAnAnswer() {
        SignInTest.signIn("13800138000", "shop123");
        MainActivity main = orderTab();
        // This account has two shops and no default, so there is no shop whose orders to list.
        assertTrue(main.findViewById(R.id.noOrderLl).isShown());

        SignInTest.signIn("13900139000", "li123456");
        main = orderTab();
        ListView lv = main.findViewById(R.id.lv);
        waitForRows(lv, "宠物玩具球", "猫咪洗澡", "贵宾寄养6天", "宠物航空箱", "泰迪美容造型", "柯基寄养2天", "皇家小型犬粮2kg");
        // With the session gone, the reload gets no usable answer and the list empties into the
        // no-orders view.
        server.expireSessions();
        pull(lv);
        waitForRows(lv);
        assertTrue(main.findViewById(R.id.noOrderLl).isShown());
    }

    @Test
    public void theChosenTypeAndStatusOutlastANewSignIn() {
        SignInTest.signIn("13900139000", "li123456");
        List<OrderType> types = Cache.getOrderTypes();
        // Type index 1 is jiyang and its status index 1 is topay, as the checks below confirm.
        Cache.cacheDefaultOrderType(types.get(1));
        Cache.cacheDefaultOrderStatus(types.get(1).getStatus().get(1));
        SignInTest.signIn("13900139000", "li123456");
        assertEquals("jiyang", Cache.getDefaultOrderType().getE());
        assertEquals("topay", Cache.getDefaultOrderStatus().getE());

        MainActivity main = orderTab();
        waitForRows((ListView) main.findViewById(R.id.lv), "贵宾寄养6天");
        assertEquals("寄养订单", ((TextView) main.findViewById(R.id.orderTypesTv)).getText().toString());
        // With a type chosen, the status row is also shown.
        assertTrue(main.findViewById(R.id.orderStatusRl).isShown());
    }

    @Test
    public void orderListRequestsSendOnlyTheFiltersThatAreSet() {
        SignInTest.signIn("13800138000", "shop123");
        // The call runs on this thread. Empty strings and nulls alike leave last_id, status, type
        // and keywords unsent, and the first page of 10 orders comes back.
        CoreApi<String> first = new ShopOrderListApi("201", "", null, "", null).doPostSync();
        assertEquals(10, ApiHandlerUtils.getListT(first.readString(), Order.class).size());
        for (String name : new String[] {"last_id", "status", "type", "keywords"}) {
            assertNull(name, first.getStringParameter(name));
        }
        // Every order of shop 201 matches these keywords, so after last id 3007 the page holds
        // only the three remaining older orders.
        CoreApi<String> next = new ShopOrderListApi("201", "3007", "all-all-", "all-", "2016").doPostSync();
        assertEquals("3007", next.getStringParameter("last_id"));
        assertEquals("2016", next.getStringParameter("keywords"));
        List<Order> rest = ApiHandlerUtils.getListT(next.readString(), Order.class);
        assertEquals(Arrays.asList("3005", "3003", "3001"), Arrays.asList(rest.get(0).getId(), rest.get(1).getId(), rest.get(2).getId()));
        assertEquals(3, rest.size());
    }

    // ------------------------------------------------------------------ search

    @Test
    public void searchListsMatchingOrdersPageByPageAndAnEmptyBoxCloses() throws Exception {
        signInWithShop201();
        MainActivity main = orderTab();
        main.findViewById(R.id.OrderSearchIv).performClick();
        SearchOrderActivity search = launch(nextActivity(SearchOrderActivity.class));
        ListView lv = search.findViewById(R.id.lv);
        EditText box = search.findViewById(R.id.nameEt);
        TextView button = search.findViewById(R.id.cancelBt);

        // While the box has text the button searches. Searching clears the box and lists the
        // matches.
        box.setText("寄养");
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        assertEquals("", box.getText().toString());
        waitForRows(lv, "拉布拉多寄养4天", "柴犬寄养2天", "萨摩耶寄养3天", "哈士奇寄养7天", "比熊寄养4天", "金毛寄养5天", "泰迪寄养3天");

        // These keywords match every order, so results page like the order tab, 10 then 3, and the
        // footer then empties.
        box.setText("2016");
        button.performClick();
        waitForRows(lv, "拉布拉多寄养4天", "宠物沐浴露", "狗狗修剪指甲", "柴犬寄养2天", "狗窝（中号）", "萨摩耶寄养3天", "狗狗磨牙棒",
                "哈士奇寄养7天", "狗狗洗澡", "比熊寄养4天", "宠物牵引绳", "金毛寄养5天", "泰迪寄养3天");
        Waits.until("the last page", () -> footerText(lv).isEmpty());

        // A search with no match empties the list, and the footer text is empty too.
        box.setText("没有这个订单");
        button.performClick();
        waitForRows(lv);
        Waits.until("the empty answer", () -> footerText(lv).isEmpty());

        // With the box empty the button cancels and closes the screen.
        assertEquals("取消", button.getText().toString());
        button.performClick();
        assertTrue(search.isFinishing());
    }

    // ------------------------------------------------------------------ web pages

    @Test
    public void aWebPageLoadsWithTheAppFlagAndTheSessionCookies() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        String url = server.getBaseUrl() + "/order/20160315116082";
        WebActivity web = launch(new Intent(app(), WebActivity.class).putExtra("url", url).putExtra("title", "订单详情"));
        WebView wv = web.findViewById(R.id.wv);
        TextView title = web.findViewById(R.id.titleTv);
        // The page loads with app=1 added as its query.
        assertEquals(url + "?app=1", shadowOf(wv).getLastLoadedUrl());
        assertEquals("订单详情", title.getText().toString());
        String cookies = CookieManager.getInstance().getCookie(url);
        // The session cookie from sign-in and the app flag are written to the WebView's cookie
        // store for the page's address.
        assertTrue(cookies, cookies.contains("PHPSESSID=" + Cache.getCookies().get(0).getValue()));
        assertTrue(cookies, cookies.contains("app=1"));

        ProgressBar pb = web.findViewById(R.id.pb);
        // Progress below 100 shows the bar at that value; reaching 100 hides it.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
        assertEquals(40, pb.getProgress());
        assertEquals(View.VISIBLE, pb.getVisibility());
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        assertEquals(View.GONE, pb.getVisibility());
        // A title from the page replaces the one passed in the intent.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "订单 3023");
        assertEquals("订单 3023", title.getText().toString());

        shadowOf(wv).setCanGoBack(true);
        // Back steps back in the WebView while it has history and keeps the screen open; the back
        // button closes the screen.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.backIb).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void webLinksDialTextOpenTheOrderTabOrLoadWithTheAppFlag() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        WebActivity web = launch(new Intent(app(), WebActivity.class).putExtra("url", "http://www.shopsite.example/s203").putExtra("title", ""));
        WebView wv = web.findViewById(R.id.wv);
        // Only the app flag is set for this address.
        assertEquals("app=1", CookieManager.getInstance().getCookie("http://www.shopsite.example/s203"));

        // tel: links are handled by the app and open the dialer with the same number.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:13700137001"));
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700137001", dial.getDataString());

        // sms: links become smsto: intents, and the percent-encoded body is decoded into the
        // sms_body extra. Without a body that extra is an empty string rather than missing.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "sms:13700137001?body=%E4%BD%A0%E5%A5%BD%20hi"));
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13700137001", sms.getDataString());
        assertEquals("你好 hi", sms.getStringExtra("sms_body"));
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "sms:13700137002"));
        sms = shadowOf(app()).getNextStartedActivity();
        assertEquals("smsto:13700137002", sms.getDataString());
        assertEquals("", sms.getStringExtra("sms_body"));

        // app=1 is appended with ? when there is no query, directly after a trailing ? or &, and
        // with & otherwise.
        String[][] loads = {
                {"http://www.shopsite.example/user/editshop/203", "http://www.shopsite.example/user/editshop/203?app=1"},
                {"http://www.shopsite.example/list?", "http://www.shopsite.example/list?app=1"},
                {"http://www.shopsite.example/goodslist?sid=203", "http://www.shopsite.example/goodslist?sid=203&app=1"},
                {"http://www.shopsite.example/goodslist?sid=203&", "http://www.shopsite.example/goodslist?sid=203&app=1"},
        };
        for (String[] load : loads) {
            assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, load[0]));
            assertEquals(load[1], shadowOf(wv).getLastLoadedUrl());
        }
        // This host's root is handled but loads nothing, so the last loaded URL stays the previous
        // one.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.shop-portal.example/"));
        assertEquals("http://www.shopsite.example/goodslist?sid=203&app=1", shadowOf(wv).getLastLoadedUrl());

        // The order list address on this host opens the main screen instead of a page.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://www.shop-portal.example/order/orderlist/"));
        MainActivity main = launch(nextActivity(MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // The search icon belongs to the order tab, so its being shown means that tab is open.
        assertTrue(main.findViewById(R.id.OrderSearchIv).isShown());
    }

    @Test
    public void aWebPageIsSharedOnWeChatOrCopied() throws Exception {
        SignInTest.signIn("13900139000", "li123456");
        WebActivity web = launch(new Intent(app(), WebActivity.class).putExtra("url", "http://www.shopsite.example/s203").putExtra("title", "店铺预览"));
        View shareLl = web.findViewById(R.id.shareLl);
        web.findViewById(R.id.shareIb).performClick();
        assertEquals(View.VISIBLE, shareLl.getVisibility());
        // Choosing WeChat closes the panel and sends the share through WXEntryActivity.
        web.findViewById(R.id.wechatLl).performClick();
        assertEquals(View.GONE, shareLl.getVisibility());
        nextActivity(WXEntryActivity.class);

        web.findViewById(R.id.shareIb).performClick();
        web.findViewById(R.id.copyLl).performClick();
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied address carries the app flag, as the loaded page does, and a toast confirms
        // the copy.
        assertEquals("http://www.shopsite.example/s203?app=1", cm.getText().toString());
        assertEquals("已经复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shareLl.getVisibility());
    }

    @Test
    public void theWeiShopManagerOpensTheShopsPages() throws Exception {
        SignInTest.signIn("13800138000", "shop123");
        // Built without an intent, it shows the first of the user's shops, 201, and its preview
        // link opens that shop's page.
        WeiShopManagerActivity act = Robolectric.buildActivity(WeiShopManagerActivity.class).setup().get();
        assertEquals("汪星人宠物寄养中心", ((TextView) act.findViewById(R.id.shopNameTv)).getText().toString());
        assertTrue(act.findViewById(R.id.shopMoreIv).isShown());
        act.findViewById(R.id.previewTv).performClick();
        assertEquals("http://www.shop-portal.example/s201", nextActivity(WebActivity.class).getStringExtra("url"));

        act.findViewById(R.id.shopNameLl).performClick();
        ListView shops = act.findViewById(R.id.shopsLv);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the second shop switches the title and the product link to shop 202.
        shops.performItemClick(shops.getChildAt(1), 1, 0);
        assertEquals("喵小馆猫咪美容", ((TextView) act.findViewById(R.id.shopNameTv)).getText().toString());
        act.findViewById(R.id.productTv).performClick();
        assertEquals("http://www.shop-portal.example/s202-product", nextActivity(WebActivity.class).getStringExtra("url"));
    }
}
