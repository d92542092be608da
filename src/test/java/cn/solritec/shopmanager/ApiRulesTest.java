/*
 * Tests the shop application's API rules: parsing of the errcode and data envelope,
 * ModelCallBack's null on failure, the base parameters and session cookie each request carries,
 * and cache entries kept per user.
 */
package cn.solritec.shopmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.solritec.shopmanager.api.ChangeVerifyApi;
import cn.solritec.shopmanager.api.LoginApi;
import cn.solritec.shopmanager.api.NewVersionApi;
import cn.solritec.shopmanager.api.handler.ApiHandlerUtils;
import cn.solritec.shopmanager.api.handler.ModelCallBack;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.OrderType;
import cn.solritec.shopmanager.model.User;

import com.bravonix.aframe.core.api.CoreApi;
import com.lidroid.xutils.http.ResponseInfo;

import org.apache.http.cookie.Cookie;
import org.junit.Test;

import java.util.List;

public class ApiRulesTest extends AppTestBase {

    @Test
    public void onlyErrcodeZeroGivesTheData() {
        // Only errcode 0 yields data; unlike WeChatInfo, a missing errcode here gives null, as do
        // code 401 and text that is not JSON.
        assertEquals("7", ApiHandlerUtils.getT("{\"errcode\":0,\"errmsg\":\"\",\"data\":{\"uid\":\"7\"}}", User.class).getUid());
        assertNull(ApiHandlerUtils.getT("{\"errcode\":401,\"errmsg\":\"no\",\"data\":{\"uid\":\"7\"}}", User.class));
        assertNull(ApiHandlerUtils.getT("{\"data\":{\"uid\":\"7\"}}", User.class));
        assertNull(ApiHandlerUtils.getT("not json", User.class));
        List<User> users = ApiHandlerUtils.getListT("{\"errcode\":0,\"data\":[{\"uid\":\"1\"},{\"uid\":\"2\"}]}", User.class);
        assertEquals(2, users.size());
        // A non-zero code gives null even though the data list would parse.
        assertNull(ApiHandlerUtils.getListT("{\"errcode\":1,\"data\":[]}", User.class));
    }

    @Test
    public void modelCallBackParsesItsTypeAndFailsToNull() {
        // Two slots hold the first and second values passed to callBack; "unset" marks a slot not
        // yet written.
        final Object[] got = {"unset", "unset"};
        ModelCallBack<User> callBack = new ModelCallBack<User>() {
            @Override
            public void callBack(User user) {
                // The == test against the literal works because both sides are the same interned
                // string constant.
                got[got[0] == "unset" ? 0 : 1] = user;
            }
        };
        callBack.onSuccess(new ResponseInfo<>("{\"errcode\":0,\"data\":{\"uid\":\"9\"}}", 200));
        // A failure reaches callBack as null, filling the second slot.
        callBack.onFailure(null, "down");
        assertEquals("9", ((User) got[0]).getUid());
        assertNull(got[1]);
    }

    @Test
    public void requestsCarryTheBaseParametersAndTheSessionCookie() {
        SignInTest.signIn("13800138000", "shop123");
        List<Cookie> cookies = Cache.getCookies();
        // Signing in leaves the PHPSESSID cookie in Cache.
        assertEquals("PHPSESSID", cookies.get(0).getName());

        CoreApi<String> verify = new ChangeVerifyApi(null).doPostSync();
        // The uid follows the signed-in account, 1001 here and 1002 after LoginApi with the second
        // account, so the session cookie goes with each request.
        assertEquals("1001", ApiHandlerUtils.getT(verify.readString(), User.class).getUid());
        // Each request carries the base parameters o and os besides its own m and a.
        assertEquals("dzapi", verify.getStringParameter("o"));
        assertEquals("dz", verify.getStringParameter("os"));
        assertEquals("passport", verify.getStringParameter("m"));
        assertEquals("ChangeVerify", verify.getStringParameter("a"));

        CoreApi<String> version = new NewVersionApi().doPostSync();
        // NewVersionApi sets no m parameter.
        assertNull(version.getStringParameter("m"));
        assertTrue(version.readString().contains("\"version_code\":2"));

        new LoginApi("13900139000", "li123456", null).doPostSync();
        assertEquals("1002", ApiHandlerUtils.getT(new ChangeVerifyApi(null).doPostSync().readString(), User.class).getUid());
    }

    @Test
    public void orderChoicesAndUnreadCountsArePerUser() {
        Cache.cacheMeId("1001");
        Cache.cacheDefaultOrderType(new OrderType("寄养订单", "jiyang"));
        Cache.cacheUnreadNum("201", "c1", 3);
        Cache.cacheMeId("1002");
        // Switching cacheMeId to another user shows none of the first user's default order type or
        // unread counts.
        assertNull(Cache.getDefaultOrderType());
        assertEquals(0, Cache.getUnreadNum("201", "c1"));
        Cache.cacheUnreadNum("201", "c1", 2);
        // Under 1002 the total for 201 is 5, which is 3 from 1001 plus 2 from 1002, so the total
        // spans users while single counts do not.
        assertEquals(5, Cache.getTotalUnreadNum("201"));
        Cache.cacheMeId("1001");
        assertEquals("jiyang", Cache.getDefaultOrderType().getE());
        assertEquals(3, Cache.getUnreadNum("201", "c1"));
    }

    @Test
    public void orderTypesFromTheServerGetAnAllEntry() {
        Cache.cacheMeId("1001");
        Cache.cacheOrderTypes((cn.solritec.shopmanager.model.OrderTypes) null);
        // With no order types cached the default falls back to an entry coded all-.
        assertEquals("all-", Cache.getDefaultOrderType().getE());

        SignInTest.signIn("13800138000", "shop123");
        List<OrderType> types = Cache.getOrderTypes();
        assertEquals("all-", types.get(0).getE());
        // Server types are led by an all entry, and each status list begins with all- plus its
        // type's code: all-all- for the all entry, all-jiyang for the second type.
        assertEquals("all-all-", types.get(0).getStatus().get(0).getE());
        assertEquals("all-jiyang", types.get(1).getStatus().get(0).getE());
    }
}
