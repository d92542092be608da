// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Makes the IWXAPI whose answers stand in for the WeChat app's (see StubWXApi).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /** checkSignature has nothing to check here: no WeChat app signs anything. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubWXApi(context, appId);
    }
}
