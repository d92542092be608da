package com.bravonix.aframe.core.api.handler;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.api.response.WeChatInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

/**
 * Reads WeChat's user info answer. A failed request, an error answer or an unreadable one reaches
 * callBack as null.
 */
public abstract class WeChatInfoApiHandler extends RequestCallBack<String> {

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        WeChatInfo info = null;
        try {
            info = JSON.parseObject(responseInfo.result, WeChatInfo.class);
        } catch (Exception e) {
            LogUtils.w(e);
        }
        callBack(info == null || info.getErrcode() != 0 ? null : info);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        callBack(null);
    }

    public abstract void callBack(WeChatInfo response);
}
