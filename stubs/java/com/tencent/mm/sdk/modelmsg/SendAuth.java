// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// The sign-in request and its answer; the stand-in answers with an auth code for a configured account.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        /** Permission asked for, e.g. "snsapi_userinfo". */
        public String scope;
        /** Echoed back unchanged in the response. */
        public String state;

        @Override
        public int getType() {
            return COMMAND_SENDAUTH;
        }

        @Override
        public boolean checkArgs() {
            return scope != null && scope.length() > 0;
        }
    }

    public static class Resp extends BaseResp {
        /** The auth code the app trades for an access token. */
        public String code;
        public String state;

        @Override
        public int getType() {
            return BaseReq.COMMAND_SENDAUTH;
        }
    }
}
