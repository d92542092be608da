package com.bravonix.aframe.core.api.handler;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.CoreCache;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

/**
 * Reads WeChat's token answer; a good token is cached for the calls that follow. A failed request
 * or an unreadable answer reaches callBack as null.
 */
public abstract class WeChatTokenApiHandler extends RequestCallBack<String> {

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        WeChatToken token = null;
        try {
            token = JSON.parseObject(responseInfo.result, WeChatToken.class);
        } catch (Exception e) {
            LogUtils.w(e);
        }
        if (token != null && token.getErrcode() == 0) {
            CoreCache.cacheWeChatToken(token);
        }
        callBack(token);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        callBack(null);
    }

    public abstract void callBack(WeChatToken token);
}
