/*
 * Keeps small values on disk, each as one UTF-8 file named by the MD5 of its name, under the
 * default json cache folder or a given folder. The typed and JSON helpers all end in write and
 * read. The WeChat token and the cookie list are also held in static fields: setters update both
 * the field and the file, and getters load from disk only while the field is null. Reads turn a
 * missing, unreadable or unparsable file into null, or into 0 for ints.
 */
package com.bravonix.aframe.core;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.bravonix.aframe.core.uitls.DirUtils;
import com.bravonix.aframe.core.uitls.Md5Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * File cache: each entry is a file named by the MD5 of its name, in a given folder or in the
 * default one. Writing null removes the entry.
 */
public class CoreCache {
    private static final String CACHE_NAME_WECHAT_TOKEN = "wechat_token";
    private static final String CACHE_NAME_COOKIES = "cookies";

    /**
     * Created once on first use, with its disk cache in the bitmap folder.
     */
    private static BitmapUtils bitmapUtils;
    private static WeChatToken weChatToken;
    private static List<Cookie> cookies;

    protected static Context getContext() {
        return CoreApplication.getApplication();
    }

    public static BitmapUtils getBitmapUtils() {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(getContext(), DirUtils.getDiskCacheDir("/bitmap/"));
        }
        return bitmapUtils;
    }

    // /////////////////WeChat///////////////////
    public static void cacheWeChatToken(WeChatToken token) {
        // Memory and disk are updated together. Passing null clears both, since a null object
        // deletes the file.
        weChatToken = token;
        cacheJsonTByMd5Name(CACHE_NAME_WECHAT_TOKEN, token);
    }

    public static WeChatToken getWeChatToken() {
        // While no token file exists the field stays null, so every call repeats the disk read.
        if (weChatToken == null) {
            weChatToken = getJsonTByMd5Name(CACHE_NAME_WECHAT_TOKEN, WeChatToken.class);
        }
        return weChatToken;
    }

    // /////////////////cookie///////////////////
    public static void cacheCookies(List<Cookie> list) {
        // Keeps its own copy, so later changes to the caller's list do not reach the cache.
        cookies = list == null ? null : new ArrayList<>(list);
        if (list == null) {
            cacheStringByMd5Name(CACHE_NAME_COOKIES, null);
            return;
        }
        List<JSONObject> jos = new ArrayList<>();
        // Cookies are not serialized directly. Each one is flattened to name, value, domain, path,
        // secure flag and expiry in epoch milliseconds, with null meaning no expiry date.
        for (Cookie cookie : list) {
            JSONObject jo = new JSONObject();
            jo.put("name", cookie.getName());
            jo.put("value", cookie.getValue());
            jo.put("domain", cookie.getDomain());
            jo.put("path", cookie.getPath());
            jo.put("secure", cookie.isSecure());
            jo.put("expiry", cookie.getExpiryDate() == null ? null : cookie.getExpiryDate().getTime());
            jos.add(jo);
        }
        cacheJsonTByMd5Name(CACHE_NAME_COOKIES, jos);
    }

    public static List<Cookie> getCookies() {
        if (cookies == null) {
            // Reads from the default folder, which is where cacheCookies wrote the list.
            List<JSONObject> jos = getJsonTsByMd5Name(CACHE_NAME_COOKIES, JSONObject.class);
            if (jos != null) {
                cookies = new ArrayList<>();
                for (JSONObject jo : jos) {
                    BasicClientCookie cookie = new BasicClientCookie(jo.getString("name"), jo.getString("value"));
                    cookie.setDomain(jo.getString("domain"));
                    cookie.setPath(jo.getString("path"));
                    cookie.setSecure(jo.getBooleanValue("secure"));
                    // getLong gives null for a missing or null expiry, which restores a cookie
                    // without an expiry date.
                    Long expiry = jo.getLong("expiry");
                    cookie.setExpiryDate(expiry == null ? null : new Date(expiry));
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    // /////////////////json///////////////////
    public static void cacheJsonTByMd5Name(String name, Object t) {
        cacheJsonTByMd5Name(getDefaultDir(), name, t);
    }

    public static void cacheJsonTByMd5Name(String dir, String name, Object t) {
        // Objects are turned into JSON by fastjson. A null object becomes a null string and so
        // removes the file.
        cacheStringByMd5Name(dir, name, t == null ? null : JSON.toJSONString(t));
    }

    public static <T> T getJsonTByMd5Name(String name, Class<T> mClass) {
        return getJsonTByMd5Name(getDefaultDir(), name, mClass);
    }

    public static <T> T getJsonTByMd5Name(String dir, String name, Class<T> mClass) {
        String json = getStringByMd5Name(dir, name);
        // Any parse error is logged and returned as null, so a corrupt entry looks the same as a
        // missing one.
        try {
            return json == null ? null : JSON.parseObject(json, mClass);
        } catch (Exception e) {
            LogUtils.w(e);
            return null;
        }
    }

    public static <T> List<T> getJsonTsByMd5Name(String name, Class<T> mClass) {
        // Unlike the single-object getter, this one has no folder parameter and always reads the
        // default folder.
        String json = getStringByMd5Name(name);
        try {
            return json == null ? null : JSON.parseArray(json, mClass);
        } catch (Exception e) {
            LogUtils.w(e);
            return null;
        }
    }

    // /////////////////string and int///////////////////
    public static void cacheStringByMd5Name(String name, String value) {
        cacheStringByMd5Name(getDefaultDir(), name, value);
    }

    public static void cacheStringByMd5Name(String dir, String name, String value) {
        // The name is hashed with MD5, so any name gives a valid file name and the same name
        // always maps to the same file.
        write(new File(dir, Md5Utils.MD5(name)), value);
    }

    public static String getStringByMd5Name(String name) {
        return getStringByMd5Name(getDefaultDir(), name);
    }

    public static String getStringByMd5Name(String dir, String name) {
        return read(new File(dir, Md5Utils.MD5(name)));
    }

    public static void cacheIntByMd5Name(String dir, String name, int value) {
        cacheStringByMd5Name(dir, name, String.valueOf(value));
    }

    public static int getIntByMd5Name(String dir, String name) {
        return toInt(getStringByMd5Name(dir, name));
    }

    /**
     * Reads an int entry by the file name it has on disk, as a folder listing gives it.
     */
    public static int getIntByOriName(String dir, String fileName) {
        // Unlike getIntByMd5Name, this does not hash fileName, so the caller passes the hashed
        // name found on disk.
        return toInt(read(new File(dir, fileName)));
    }

    private static int toInt(String value) {
        try {
            // The value is trimmed first, so " 12\n" reads as 12. Null, or text that is not a
            // number, reads as 0, which a caller cannot tell apart from a stored 0.
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getDefaultDir() {
        return DirUtils.getDiskCacheDir("/json/");
    }

    private static void write(File file, String value) {
        if (value == null) {
            // A null value removes the entry, and deleting a file that does not exist changes
            // nothing.
            file.delete();
            return;
        }
        // Creates the folder on the first write. An existing file is overwritten from the start.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.w(e);
        }
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file's length. A read may return fewer bytes than asked,
            // so the loop repeats until the buffer is full or the stream ends.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            // Only the off bytes actually read are decoded, so a file that shrank during reading
            // gives shorter text rather than trailing zero characters.
            return new String(bytes, 0, off, "UTF-8");
        } catch (IOException e) {
            LogUtils.w(e);
            return null;
        }
    }
}
