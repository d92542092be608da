// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// The app's handle on WeChat; WXAPIFactory returns one that answers in place of the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat. */
    boolean registerApp(String appId);

    /** Sends a request; the answer comes back later to the app's wxapi.WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Reads a WeChat callback intent and hands its response to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
