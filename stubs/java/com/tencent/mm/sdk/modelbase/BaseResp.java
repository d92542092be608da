// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// WeChat's answer to a request, as the stand-in's IWXAPI delivers it back to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 means success; negative values are failures or cancellations. */
    public int errCode;
    public String errStr;
    /** The transaction of the request this answers. */
    public String transaction;

    /** Which command this answers (a BaseReq.COMMAND_ value). */
    public abstract int getType();
}
