package com.bravonix.aframe.core.api.cookie;

import com.bravonix.aframe.core.CoreCache;
import com.lidroid.xutils.HttpUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

import java.util.List;

/**
 * Keeps the session cookies between requests: the cached ones go with each request, and what a
 * response leaves in the client's store is cached again.
 */
public class CookieHandler {

    public void initCookie(HttpUtils httpUtils) {
        List<Cookie> cookies = CoreCache.getCookies();
        if (cookies != null) {
            CookieStore store = ((DefaultHttpClient) httpUtils.getHttpClient()).getCookieStore();
            for (Cookie cookie : cookies) {
                store.addCookie(cookie);
            }
        }
    }

    public void handleCookie(List<Cookie> cookies) {
        if (cookies != null) {
            CoreCache.cacheCookies(cookies);
        }
    }
}
