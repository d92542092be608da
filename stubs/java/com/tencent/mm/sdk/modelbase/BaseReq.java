// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// A request the app hands to WeChat; the stand-in's IWXAPI answers it in place of the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Caller's tag for this request; WeChat copies it into the response. */
    public String transaction;

    /** Which command this is (one of the COMMAND_ values below). */
    public abstract int getType();

    /** Whether the request is complete enough to send. */
    public abstract boolean checkArgs();

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
}
