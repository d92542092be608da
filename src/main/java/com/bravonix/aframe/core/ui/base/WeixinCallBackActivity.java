/*
 * Receives WeChat SDK callbacks by handing each incoming intent, whether at creation or on reuse,
 * to the WeChat helper, which dispatches the result back to onReq or onResp. A successful
 * authorization response starts a two-step chain that exchanges the code for a token and then
 * fetches user info, and the activity finishes only when that chain ends or fails. Any other
 * response is treated as a share result: it is reported with a toast and the activity then
 * finishes. A single WeChat helper is created lazily and reused for the life of the activity.
 */
package com.bravonix.aframe.core.ui.base;

import android.content.Intent;
import android.os.Bundle;

import com.bravonix.aframe.core.api.handler.WeChatInfoApiHandler;
import com.bravonix.aframe.core.api.handler.WeChatTokenApiHandler;
import com.bravonix.aframe.core.api.response.WeChatInfo;
import com.bravonix.aframe.core.api.response.WeChatToken;
import com.bravonix.aframe.core.open.WeChat;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WeixinCallBackActivity extends CoreBaseActivity implements IWXAPIEventHandler {

    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;
    private static final int ERR_AUTH_DENIED = -4;

    private WeChat weChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery, because the activity may
        // be reused rather than recreated.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        getWeChat().handleIntent(intent, this);
    }


    /**
     * Requests from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp response) {
        if (response instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) response;
            switch (resp.errCode) {
                case ERR_OK:
                    getWeChat().loginInfo(resp.code, new WeChatTokenApiHandler() {
                        @Override
                        public void callBack(WeChatToken token) {
                            // A null token or an errcode above zero counts as failure, while zero
                            // or a negative errcode moves on to the user-info step.
                            if (token == null || token.getErrcode() > 0) {
                                toast("授权失败");
                                finish();
                            } else {
                                getWeChatInfo();
                            }
                        }
                    });
                    break;
                case ERR_USER_CANCEL:
                case ERR_AUTH_DENIED:
                    toast("取消授权");
                    finish();
                    break;
                default:
                    toast("授权失败");
                    finish();
                    break;
            }
        } else {
            // For non-auth responses, cancel and failure differ only in the toast text, and every
            // branch finishes after the switch.
            switch (response.errCode) {
                case ERR_OK:
                    toast("分享成功");
                    break;
                case ERR_USER_CANCEL:
                    toast("分享取消");
                    break;
                default:
                    toast("分享失败");
                    break;
            }
            finish();
        }
    }

    private void getWeChatInfo() {
        getWeChat().userInfo(new WeChatInfoApiHandler() {
            @Override
            public void callBack(WeChatInfo response) {
                // weChatLoginOk is signalled only when user info arrives, but finish runs in both
                // outcomes.
                if (response != null) {
                    toast("授权成功");
                    getWeChat().weChatLoginOk();
                } else {
                    toast("授权失败");
                }
                finish();
            }
        });
    }

    private WeChat getWeChat() {
        if (weChat == null) {
            weChat = new WeChat();
        }
        return weChat;
    }

}
