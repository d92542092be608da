// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Receives what IWXAPI.handleIntent reads out of a callback intent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    /** A request WeChat sends to the app (the stand-in never sends one). */
    void onReq(BaseReq req);

    /** WeChat's answer to a request the app sent. */
    void onResp(BaseResp resp);
}
