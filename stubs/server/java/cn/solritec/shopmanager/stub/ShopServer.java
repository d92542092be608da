// Stand-in for the shop's server and WeChat's OAuth endpoints, which can't be had here.
// Serves /passport.php and /api.php (action in parameter "a", answers {"errcode","errmsg","data"},
// sessions by the PHPSESSID cookie), WeChat's /sns/oauth2/access_token and /sns/userinfo, and
// /download/<file> for the newest version, from an in-memory copy of a JSON data file
// (shop-data.json next to this class on the class path by default).
package cn.solritec.shopmanager.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {

    public static final String DEFAULT_DATA = "shop-data.json";
    public static final String SESSION_COOKIE = "PHPSESSID";

    // errcodes of the shop's server
    public static final int ERR_BAD_REQUEST = 400;      // missing or malformed parameter
    public static final int ERR_NOT_SIGNED_IN = 401;    // no session cookie, or an unknown/expired one
    public static final int ERR_UNKNOWN_ACTION = 404;   // unknown "a" for that script
    public static final int ERR_UNKNOWN_PHONE = 1001;
    public static final int ERR_WRONG_PASSWORD = 1002;
    public static final int ERR_WECHAT_NOT_BOUND = 1003;
    public static final int ERR_WRONG_VERIFY_CODE = 1004;
    public static final int ERR_WECHAT_BOUND_ELSEWHERE = 1005;
    public static final int ERR_UNKNOWN_USER = 1006;
    public static final int ERR_UNKNOWN_SHOP = 2001;
    public static final int ERR_NOT_YOUR_SHOP = 2002;
    public static final int ERR_EMPTY_FEEDBACK = 2003;

    private static final int ORDER_PAGE = 10;
    private static final int CONVERSATION_PAGE = 20;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final JSONObject data;
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();       // session id -> uid
    private final Map<String, JSONObject> wechatTokens = new ConcurrentHashMap<String, JSONObject>(); // access token -> account
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    /** With the default data file from the class path. */
    public ShopServer() {
        this(defaultData());
    }

    public ShopServer(String dataJson) {
        data = JSON.parseObject(dataJson);
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.getBaseUrl());
    }

    /** The default data file's text. */
    public static String defaultData() {
        InputStream in = ShopServer.class.getResourceAsStream(DEFAULT_DATA);
        if (in == null) {
            throw new IllegalStateException(DEFAULT_DATA + " is not on the class path (stubs/server/resources)");
        }
        try {
            return new String(readAll(in), UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Binds 127.0.0.1 on a free port. */
    public ShopServer start() throws IOException {
        return start(0);
    }

    public ShopServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (RuntimeException e) {
                    // a data file or request the code did not expect
                    e.printStackTrace();
                    send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** WeChat's endpoints are served on the same server. */
    public String getWechatApiUrl() {
        return getBaseUrl();
    }

    /**
     * The live data; requests read it on every call, so changes show at once. Change it inside
     * synchronized (server) when requests may be running.
     */
    public JSONObject data() {
        return data;
    }

    /** Drops every session: the next call that needs one gets errcode 401. */
    public void expireSessions() {
        sessions.clear();
    }

    // ///////////////// routing ///////////////////

    private void route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        Map<String, String> q = parseQuery(uri.getRawQuery());
        if (path.equals("/passport.php") || path.equals("/api.php")) {
            JSONObject answer = new JSONObject(true);
            try {
                Object result;
                synchronized (this) {
                    result = path.equals("/api.php") ? api(q, ex) : passport(q, ex);
                }
                answer.put("errcode", 0);
                answer.put("errmsg", "");
                answer.put("data", result);
            } catch (ApiError e) {
                answer.put("errcode", e.code);
                answer.put("errmsg", e.getMessage());
                answer.put("data", null);
            }
            send(ex, 200, "application/json; charset=utf-8",
                    JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(UTF_8));
        } else if (path.equals("/sns/oauth2/access_token") || path.equals("/sns/userinfo")) {
            JSONObject answer;
            synchronized (this) {
                answer = path.equals("/sns/userinfo") ? wechatUserInfo(q) : wechatToken(q);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(UTF_8));
        } else if (path.startsWith("/download/")) {
            download(ex, path);
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF_8));
        }
    }

    private Object passport(Map<String, String> q, HttpExchange ex) {
        expect(q, "o", "dzapi");
        expect(q, "os", "dz");
        expect(q, "m", "passport");
        String action = need(q, "a");
        if (action.equals("Login")) {
            String phone = need(q, "phone");
            String password = need(q, "password");
            JSONObject user = find(users(), "phone", phone);
            if (user == null) {
                throw new ApiError(ERR_UNKNOWN_PHONE, "手机号未注册");
            }
            if (!password.equals(user.getString("password"))) {
                throw new ApiError(ERR_WRONG_PASSWORD, "密码错误");
            }
            return signIn(ex, user);
        } else if (action.equals("WeixinLogin")) {
            JSONObject user = find(users(), "openid", need(q, "id"));
            if (user == null) {
                throw new ApiError(ERR_WECHAT_NOT_BOUND, "该微信未绑定账号");
            }
            return signIn(ex, user);
        } else if (action.equals("WeixinRegister")) {
            String phone = need(q, "phone");
            String yzm = need(q, "yzm");
            String openid = need(q, "id");
            if (!yzm.equals(data.getString("verify_code"))) {
                throw new ApiError(ERR_WRONG_VERIFY_CODE, "验证码错误");
            }
            JSONObject user = find(users(), "phone", phone);
            JSONObject owner = find(users(), "openid", openid);
            if (owner != null && owner != user) {
                throw new ApiError(ERR_WECHAT_BOUND_ELSEWHERE, "该微信已绑定其他账号");
            }
            if (user == null) {
                user = newUser(phone, openid);
            }
            bindWechat(user, openid);
            return signIn(ex, user);
        } else if (action.equals("ChangeVerify")) {
            return userJson(sessionUser(ex));
        } else if (action.equals("BandWeixin")) {
            JSONObject user = sessionUser(ex);
            String openid = need(q, "id");
            JSONObject owner = find(users(), "openid", openid);
            if (owner != null && owner != user) {
                throw new ApiError(ERR_WECHAT_BOUND_ELSEWHERE, "该微信已绑定其他账号");
            }
            bindWechat(user, openid);
            return userJson(user);
        } else if (action.equals("UserInfo")) {
            sessionUser(ex);
            JSONObject user = find(users(), "uid", need(q, "uid"));
            if (user == null) {
                throw new ApiError(ERR_UNKNOWN_USER, "用户不存在");
            }
            JSONObject profile = new JSONObject(true);
            profile.put("uid", user.getString("uid"));
            profile.put("name", user.getString("name"));
            profile.put("avatar", user.getString("avatar"));
            return profile;
        }
        throw new ApiError(ERR_UNKNOWN_ACTION, "unknown action: " + action);
    }

    private Object api(Map<String, String> q, HttpExchange ex) {
        expect(q, "o", "dzapi");
        expect(q, "os", "dz");
        String action = need(q, "a");
        if (action.equals("NewVersion")) {
            JSONObject v = data.getJSONObject("version");
            JSONObject answer = new JSONObject(true);
            answer.put("version_code", v.getIntValue("version_code"));
            answer.put("version", v.getString("version"));
            answer.put("size", v.getString("size"));
            String url = v.getString("url");
            answer.put("url", url.startsWith("/") ? getBaseUrl() + url : url);
            return answer;
        } else if (action.equals("Shop")) {
            sessionUser(ex);
            return shop(need(q, "shop_id"));
        } else if (action.equals("FeedBack")) {
            JSONObject user = sessionUser(ex);
            String content = q.get("content");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError(ERR_EMPTY_FEEDBACK, "反馈内容不能为空");
            }
            JSONObject feedback = new JSONObject(true);
            feedback.put("uid", user.getString("uid"));
            feedback.put("content", content);
            feedback.put("add_time", System.currentTimeMillis() / 1000);
            if (data.getJSONArray("feedbacks") == null) {
                data.put("feedbacks", new JSONArray());
            }
            data.getJSONArray("feedbacks").add(feedback);
            return null;
        } else if (action.equals("ShopOrderList")) {
            String shopId = ownShop(sessionUser(ex), need(q, "shop_id"));
            Long lastId = number(q, "last_id");
            String status = q.get("status");
            String type = q.get("type");
            String keywords = q.get("keywords");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject o : objects(data.getJSONArray("orders"))) {
                if (shopId.equals(o.getString("shop_id"))
                        && (lastId == null || Long.parseLong(o.getString("id")) < lastId)
                        && matchesFilter(type, o.getString("type"))
                        && matchesFilter(status, o.getString("status"))
                        && (isBlank(keywords) || contains(o, "order_name", keywords)
                            || contains(o, "order_id", keywords) || contains(o, "contacts", keywords))) {
                    list.add(o);
                }
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(Long.parseLong(b.getString("id")), Long.parseLong(a.getString("id")));
                }
            });
            return page(list, ORDER_PAGE);
        } else if (action.equals("Conversation")) {
            String shopId = ownShop(sessionUser(ex), need(q, "shop_id"));
            Long lastTime = number(q, "last_time");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject c : objects(data.getJSONArray("conversations"))) {
                if (shopId.equals(c.getString("shopId"))
                        && (lastTime == null || c.getLongValue("add_time") < lastTime)) {
                    list.add(c);
                }
            }
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Long.compare(b.getLongValue("add_time"), a.getLongValue("add_time"));
                }
            });
            return page(list, CONVERSATION_PAGE);
        }
        throw new ApiError(ERR_UNKNOWN_ACTION, "unknown action: " + action);
    }

    // ///////////////// users, sessions, shops ///////////////////

    private JSONObject signIn(HttpExchange ex, JSONObject user) {
        String id = randomToken();
        sessions.put(id, user.getString("uid"));
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
        return userJson(user);
    }

    private JSONObject sessionUser(HttpExchange ex) {
        String id = null;
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                        id = kv[1];
                    }
                }
            }
        }
        String uid = id == null ? null : sessions.get(id);
        JSONObject user = uid == null ? null : find(users(), "uid", uid);
        if (user == null) {
            throw new ApiError(ERR_NOT_SIGNED_IN, "请先登录");
        }
        return user;
    }

    /** The app's User: never the password or the openid. */
    private JSONObject userJson(JSONObject user) {
        JSONObject u = new JSONObject(true);
        for (String key : new String[] {"uid", "name", "avatar", "mobile", "email"}) {
            u.put(key, user.getString(key));
        }
        JSONArray shops = new JSONArray();
        JSONArray ids = user.getJSONArray("shops");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject shop = find(objects(data.getJSONArray("shops")), "shop_id", ids.getString(i));
            if (shop != null) {
                shops.add(shop);
            }
        }
        u.put("shops", shops);
        for (String key : new String[] {"weixin_bind", "wechat_subscribe", "shenfenzheng", "yingyezhizhao"}) {
            u.put(key, user.getBooleanValue(key));
        }
        u.put("order_types", data.get("order_types"));
        return u;
    }

    private JSONObject newUser(String phone, String openid) {
        long max = 0;
        for (JSONObject u : users()) {
            max = Math.max(max, Long.parseLong(u.getString("uid")));
        }
        JSONObject account = null;
        JSONObject accounts = data.getJSONObject("wechat_accounts");
        for (String code : accounts.keySet()) {
            if (openid.equals(accounts.getJSONObject(code).getString("openid"))) {
                account = accounts.getJSONObject(code);
            }
        }
        JSONObject user = new JSONObject(true);
        user.put("uid", String.valueOf(max + 1));
        user.put("phone", phone);
        user.put("password", null);
        user.put("name", account != null ? account.getString("nickname") : phone);
        user.put("avatar", account != null ? account.getString("headimgurl") : "");
        user.put("mobile", phone);
        user.put("email", "");
        user.put("wechat_subscribe", false);
        user.put("shenfenzheng", false);
        user.put("yingyezhizhao", false);
        user.put("shops", new JSONArray());
        data.getJSONArray("users").add(user);
        return user;
    }

    private static void bindWechat(JSONObject user, String openid) {
        user.put("openid", openid);
        user.put("weixin_bind", true);
    }

    private JSONObject shop(String shopId) {
        JSONObject shop = find(objects(data.getJSONArray("shops")), "shop_id", shopId);
        if (shop == null) {
            throw new ApiError(ERR_UNKNOWN_SHOP, "店铺不存在");
        }
        return shop;
    }

    /** shopId, once it is known to be one of the user's shops. */
    private String ownShop(JSONObject user, String shopId) {
        shop(shopId);
        JSONArray ids = user.getJSONArray("shops");
        if (ids == null || !ids.contains(shopId)) {
            throw new ApiError(ERR_NOT_YOUR_SHOP, "不是您的店铺");
        }
        return shopId;
    }

    private List<JSONObject> users() {
        return objects(data.getJSONArray("users"));
    }

    // ///////////////// WeChat ///////////////////

    private JSONObject wechatToken(Map<String, String> q) {
        // Only the presence of appid is checked here; the secret and grant_type=authorization_code
        // that WeChat's real endpoint requires are never read, and the appid is not matched
        // against any registered app.
        if (isBlank(q.get("appid"))) {
            return wechatError(41002, "appid missing");
        }
        String code = q.get("code");
        // The code is only a key into wechat_accounts and is never used up, so the same code can
        // be exchanged again and again; WeChat's real codes work once and expire after a few
        // minutes.
        JSONObject account = code == null ? null : data.getJSONObject("wechat_accounts").getJSONObject(code);
        if (account == null) {
            return wechatError(40029, "invalid code");
        }
        String token = randomToken();
        // Tokens in wechatTokens never expire and are never removed, even though the answer claims
        // expires_in 7200; WeChat's real access tokens stop working after that time.
        wechatTokens.put(token, account);
        JSONObject answer = new JSONObject(true);
        answer.put("access_token", token);
        answer.put("expires_in", 7200);
        // The refresh token is random and is never stored, and this server has no
        // /sns/oauth2/refresh_token route (a request there gets 404), so it cannot be exchanged
        // here as it can with WeChat.
        answer.put("refresh_token", randomToken());
        answer.put("openid", account.getString("openid"));
        answer.put("scope", "snsapi_userinfo");
        answer.put("unionid", account.getString("unionid"));
        return answer;
    }

    private JSONObject wechatUserInfo(Map<String, String> q) {
        String token = q.get("access_token");
        JSONObject account = token == null ? null : wechatTokens.get(token);
        if (account == null || !account.getString("openid").equals(q.get("openid"))) {
            return wechatError(40001, "invalid credential");
        }
        JSONObject answer = new JSONObject(true);
        for (String key : new String[] {"openid", "nickname", "sex", "headimgurl", "unionid"}) {
            // WeChat's real userinfo also returns province, city, country and privilege; this
            // answer has only these five fields, and it leaves out any field the account entry
            // lacks.
            answer.put(key, account.get(key));
        }
        return answer;
    }

    private static JSONObject wechatError(int code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("errcode", code);
        answer.put("errmsg", msg);
        return answer;
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    // ///////////////// download ///////////////////

    /** The newest version's file: version.size MB of bytes generated from the version name. */
    private void download(HttpExchange ex, String path) throws IOException {
        JSONObject v;
        synchronized (this) {
            v = data.getJSONObject("version");
        }
        if (!path.equals(URI.create(v.getString("url")).getPath())) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF_8));
            return;
        }
        byte[] file = new byte[(int) Math.round(Double.parseDouble(v.getString("size")) * 1024 * 1024)];
        new Random(v.getString("version").hashCode()).nextBytes(file);
        file[0] = 'P';
        file[1] = 'K';
        // The app resumes a partial download with "Range: bytes=N-".
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= file.length) {
                ex.getResponseHeaders().add("Content-Range", "bytes */" + file.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            byte[] rest = new byte[file.length - from];
            System.arraycopy(file, from, rest, 0, rest.length);
            send(ex, 206, "application/vnd.android.package-archive", rest);
            return;
        }
        send(ex, 200, "application/vnd.android.package-archive", file);
    }

    // ///////////////// helpers ///////////////////

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static String need(Map<String, String> q, String name) {
        String value = q.get(name);
        if (isBlank(value)) {
            throw new ApiError(ERR_BAD_REQUEST, "缺少参数: " + name);
        }
        return value;
    }

    private static void expect(Map<String, String> q, String name, String value) {
        if (!value.equals(need(q, name))) {
            throw new ApiError(ERR_BAD_REQUEST, "参数错误: " + name + "=" + q.get(name));
        }
    }

    /** An optional whole-number parameter; null when absent. */
    private static Long number(Map<String, String> q, String name) {
        String value = q.get(name);
        if (isBlank(value)) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ERR_BAD_REQUEST, "参数错误: " + name + "=" + value);
        }
    }

    /** A filter value starting with "all" (the app's "全部" entries) matches anything. */
    private static boolean matchesFilter(String filter, String value) {
        return isBlank(filter) || filter.startsWith("all") || filter.equals(value);
    }

    private static boolean contains(JSONObject o, String key, String part) {
        String value = o.getString(key);
        return value != null && value.contains(part);
    }

    /** A page of the list; past its end the page is empty. */
    private static JSONArray page(List<JSONObject> list, int size) {
        return new JSONArray(new ArrayList<Object>(list.subList(0, Math.min(size, list.size()))));
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
        }
        return q;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
