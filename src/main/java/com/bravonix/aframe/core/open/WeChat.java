/*
 * Wraps the WeChat open SDK for app registration, login and sharing a web page, using one lazily
 * created IWXAPI per WeChat object. login stores a listener on the shared application and sends an
 * auth request. loginInfo and userInfo then fetch the token and the profile through the API
 * classes, and weChatLoginOk notifies the stored listener. Each shareWeb builds a web-page message
 * with a thumbnail on a new thread and sends it to a chat or to the Moments timeline.
 */
package com.bravonix.aframe.core.open;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravonix.aframe.core.CoreApplication;
import com.bravonix.aframe.core.api.WeChatInfoApi;
import com.bravonix.aframe.core.api.WeChatTokenApi;
import com.bravonix.aframe.core.api.handler.WeChatInfoApiHandler;
import com.bravonix.aframe.core.api.handler.WeChatTokenApiHandler;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

public class WeChat {
    private static final int THUMB_SIZE = 150;

    private IWXAPI api;

    /**
     * Registers the application's WeChat app id through the lazily created API object.
     */
    public void regToWx() {
        getApi().registerApp(getContext().getWechatAppId());
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler weChatHandle) {
        getApi().handleIntent(intent, weChatHandle);
    }

    /**
     * The listener is stored on the application rather than on this object, so a different WeChat
     * instance that later handles the login result can still reach it through weChatLoginOk.
     */
    public void login(WeChatLogin weChatLogin) {
        setWeChatLogin(weChatLogin);
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for access to profile data, which the request in userInfo
        // reads.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        getApi().sendReq(req);
    }

    public interface WeChatLogin {
        void weChatLoginOk();
    }

    public void loginInfo(String code, WeChatTokenApiHandler apiHandler) {
        new WeChatTokenApi(code).doGet(apiHandler);
    }

    /**
     * Needs a WeChat token already cached in CoreCache, since WeChatInfoApi reads it while
     * building its parameters.
     */
    public void userInfo(WeChatInfoApiHandler apiHandler) {
        new WeChatInfoApi().doGet(apiHandler);
    }

    private void logI(String str) {
        LogUtils.i(str);
    }

    private void logThrowable(String errorMsg, Throwable tr) {
        LogUtils.w(errorMsg, tr);
    }

    /**
     * Created on first use and reused by this object afterwards, bound to the configured app id.
     */
    private IWXAPI getApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(getContext(), getContext().getWechatAppId(), true);
        }
        return api;
    }

    private CoreApplication getContext() {
        return CoreApplication.getApplication();
    }

    public WeChatLogin getWeChatLogin() {
        return getContext().getWeChatLogin();
    }

    public void setWeChatLogin(WeChatLogin weChatLogin) {
        getContext().setWeChatLogin(weChatLogin);
    }

    /**
     * Does nothing when no listener has been stored.
     */
    public void weChatLoginOk() {
        WeChatLogin weChatLogin = getWeChatLogin();
        if (weChatLogin != null) {
            weChatLogin.weChatLoginOk();
        }
    }

    /**
     * Runs on a new thread because the thumbnail is downloaded from imgUrl. If the URL is
     * malformed, the download fails or the data cannot be decoded, the defaultLogo resource is
     * used instead. isMoment picks the Moments timeline over a chat session, and every exception
     * is logged rather than passed to the caller.
     */
    public void shareWeb(final String url, final String title, final String desc, final String imgUrl, final int defaultLogo, final boolean isMoment) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IWXAPI api = getApi();
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;
                    Bitmap thumb = null;
                    try {
                        URL fileUrl = new URL(imgUrl);
                        InputStream in = fileUrl.openStream();
                        try {
                            thumb = BitmapFactory.decodeStream(in);
                        } finally {
                            // Closed in finally, so the stream is released even when decoding
                            // throws.
                            in.close();
                        }
                    } catch (Exception e) {
                        logThrowable(e.getMessage(), e);
                    }
                    // decodeStream returns null for data it cannot decode, so this covers that
                    // case as well as a caught exception.
                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(getContext().getResources(), defaultLogo);
                    }
                    msg.thumbData = Util.getThumbBitmapByteArray(thumb);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = isMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);
                } catch (Exception e) {
                    logThrowable(e.getMessage(), e);
                }

            }
        }).start();

    }

    /**
     * Builds the same message as the overload above, but the thumbnail always comes from the
     * defaultLogo resource, so nothing is downloaded.
     */
    public void shareWeb(final String url, final String title, final String desc, final int defaultLogo, final boolean isMoment) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                IWXAPI api = getApi();
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = desc;
                Bitmap thumb = BitmapFactory.decodeResource(getContext().getResources(), defaultLogo);
                msg.thumbData = Util.getThumbBitmapByteArray(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = isMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }).start();
    }

    /**
     * Tags a request with its type followed by the current time in milliseconds, or with the bare
     * milliseconds when type is null.
     */
    private String buildTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
