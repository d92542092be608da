/*
 * Base Application for the framework: onCreate publishes the running instance through a static
 * getter and turns every xUtils log level on or off from isTrace(). Subclasses supply the trace
 * flag, database version, WeChat credentials, avatar resource and design width, and the instance
 * also holds the pending WeChat login listener.
 */
package com.bravonix.aframe.core;

import android.app.Application;

import com.bravonix.aframe.core.open.WeChat;
import com.lidroid.xutils.util.LogUtils;

public abstract class CoreApplication extends Application {

    private static CoreApplication application;

    public static CoreApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getApplication() returns null, and both CoreApi and WeChat read their
        // settings through it.
        application = this;
        initLog();
    }

    private void initLog() {
        LogUtils.allowD = isTrace();
        LogUtils.allowE = isTrace();
        LogUtils.allowI = isTrace();
        LogUtils.allowV = isTrace();
        LogUtils.allowW = isTrace();
        LogUtils.allowWtf = isTrace();
    }

    public abstract boolean isTrace();

    public abstract int getDbVersion();

    public abstract String getWechatAppId();

    public abstract String getWechatAppSecret();

    public abstract int defaultAvatar();

    public abstract int designWidth();

    /**
     * WeChat's API address; the system property "wechat.api.url" points it elsewhere.
     */
    public String getWechatApiUrl() {
        return System.getProperty("wechat.api.url", "https://api.weixin.qq.com");
    }

    private WeChat.WeChatLogin weChatLogin;

    public WeChat.WeChatLogin getWeChatLogin() {
        return weChatLogin;
    }

    public void setWeChatLogin(WeChat.WeChatLogin weChatLogin) {
        this.weChatLogin = weChatLogin;
    }

}
