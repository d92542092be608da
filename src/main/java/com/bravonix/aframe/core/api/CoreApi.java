/*
 * Base for HTTP calls made through xUtils: a subclass overrides getUrl and initParams, then doGet
 * or doPost sends asynchronously to a callback, while doGetSync or doPostSync block and leave the
 * body in readString(). Each send builds new RequestParams and a new HttpUtils, lets an optional
 * CookieHandler seed that client, and logs the URL and query parameters. After the response it
 * hands the client's cookies back to the handler. The query pairs of the last send stay readable
 * through getStringParameter.
 */
package com.bravonix.aframe.core.api;

import com.bravonix.aframe.core.CoreApplication;
import com.bravonix.aframe.core.api.cookie.CookieHandler;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class CoreApi<T> {

    public void doPost(RequestCallBack<T> callBack) {
        send(HttpRequest.HttpMethod.POST, callBack);
    }

    public void doGet(RequestCallBack<T> callBack) {
        send(HttpRequest.HttpMethod.GET, callBack);
    }

    /**
     * Sets the instance-wide isSync flag only for the length of this call, so send takes the
     * blocking branch with no callback. Afterwards readString() holds the body, or null if the
     * request threw, e.g. new WeChatTokenApi(code).doGetSync().readString().
     */
    public CoreApi<T> doPostSync() {
        isSync = true;
        doPost(null);
        isSync = false;
        return this;
    }

    public CoreApi<T> doGetSync() {
        isSync = true;
        doGet(null);
        isSync = false;
        return this;
    }

    /**
     * Recreated at the start of every send and then filled by the subclass in initParams, so
     * parameters never carry over between two sends on one instance.
     */
    protected RequestParams params;
    /**
     * Name-to-value copy of the query-string pairs from the most recent send; a repeated name
     * keeps its last value.
     */
    private HashMap<String, String> mParams;
    private HttpUtils httpUtils;
    private String readString;
    private boolean isSync;

    private void send(HttpRequest.HttpMethod method, RequestCallBack<T> callBack) {
        params = new RequestParams();
        initParams();
        String url = getUrl();
        logI("----------------------------------接口请求:");
        StringBuilder sb = new StringBuilder();
        logI("url:" + url);
        sb.append(url);
        logI("method:" + method.toString());
        // A new client for each request: the cookie handler seeds it just below, and
        // getCookieStore reads cookies back from this same client after the response.
        httpUtils = new HttpUtils();

        CookieHandler cookieHandler = getCookieHandler();
        if (cookieHandler != null) {
            cookieHandler.initCookie(httpUtils);
        }

        // This is false only if initParams replaced params with null, and then the request goes
        // out without parameters.
        if (params != null) {
            mParams = new HashMap<>();
            sb.append("?");
            List<NameValuePair> list = params.getQueryStringParams();
            // Only query-string parameters are logged and copied into mParams; body parameters
            // added to params are sent but never appear here.
            if (CollectionUtils.isNotBlank(list)) {
                for (NameValuePair nameValuePair : list) {
                    String name = nameValuePair.getName();
                    String value = nameValuePair.getValue();
                    String param = name + "=" + value;
                    mParams.put(name, value);
                    // keep the app secret out of the log
                    String loggedParam = "secret".equals(name) ? name + "=***" : param;
                    sb.append(loggedParam + "&");
                    logI(loggedParam);
                }
            }
            logI("全路径:" + sb.toString());
            logI("----------------------------------");
            if (isSync) {
                try {
                    ResponseStream rs = httpUtils.sendSync(method, url, params);
                    readString = rs.readString();
                    logI("readString:" + readString);
                } catch (Exception e) {
                    LogUtils.w(e);
                    readString = null;
                }
                // Runs whether the blocking request succeeded or failed, as the asynchronous
                // wrapper does.
                handleCookie();
            } else {
                httpUtils.send(method, url, params, getCallBack(callBack));
            }
        } else {
            logI("----------------------------------");
            if (isSync) {
                try {
                    ResponseStream rs = httpUtils.sendSync(method, url);
                    readString = rs.readString();
                    logI("readString:" + readString);
                } catch (Exception e) {
                    LogUtils.w(e);
                    readString = null;
                }
                handleCookie();
            } else {
                httpUtils.send(method, url, getCallBack(callBack));
            }
        }
    }

    /**
     * Wraps the caller's callback so cookies reach the handler before the caller sees either
     * outcome; a null callback is tolerated.
     */
    private RequestCallBack<T> getCallBack(final RequestCallBack<T> callback) {
        return new RequestCallBack<T>() {
            @Override
            public void onSuccess(ResponseInfo<T> responseInfo) {
                handleCookie();
                if (callback != null) {
                    callback.onSuccess(responseInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handleCookie();
                if (callback != null) {
                    callback.onFailure(error, msg);
                }
            }
        };
    }

    public String readString() {
        return readString;
    }

    protected String getUrl() {
        return "";
    }

    protected void initParams() {
    }

    protected CoreApplication getContext() {
        return CoreApplication.getApplication();
    }

    protected HttpUtils getHttpUtils() {
        return httpUtils;
    }

    // /////////////////cookie///////////////////
    protected List<Cookie> getCookies() {
        CookieStore cookieStore = getCookieStore();
        if (cookieStore != null) {
            return cookieStore.getCookies();
        } else {
            return null;
        }
    }

    /**
     * Any exception, such as httpUtils still being null before the first send or a client that is
     * not a DefaultHttpClient, yields null, and getCookies then passes null on to the handler.
     */
    protected CookieStore getCookieStore() {
        CookieStore cookieStore = null;
        try {
            cookieStore = ((DefaultHttpClient) httpUtils.getHttpClient()).getCookieStore();
        } catch (Exception e) {
        }
        return cookieStore;
    }

    /**
     * Returning null, the default, skips both cookie seeding and cookie handling.
     */
    public CookieHandler getCookieHandler() {
        return null;
    }

    protected void handleCookie() {
        CookieHandler cookieHandler = getCookieHandler();
        if (cookieHandler != null) {
            cookieHandler.handleCookie(getCookies());
        }
    }

    // /////////////////logcat///////////////////
    protected void logI(String string) {
        LogUtils.i(string);
    }

    /**
     * Null before the first send, or when the last send had no parameter of that name.
     */
    public String getStringParameter(String name) {
        return mParams != null ? mParams.get(name) : null;
    }

}
