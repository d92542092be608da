// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// Answers requests as the WeChat app would: a sign-in gets an auth code for the account named by
// the system property "wechat.stub.account" (default "wechat_user"; the code is that account name,
// which the project's stand-in server turns into a token and openid), and a share is reported done.
// The answer goes back the way WeChat sends it: an intent to <package>.wxapi.WXEntryActivity whose
// extras carry the response, which handleIntent reads back.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class StubWXApi implements IWXAPI {

    static final String ACCOUNT_PROPERTY = "wechat.stub.account";
    static final String DEFAULT_ACCOUNT = "wechat_user";

    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";

    private final Context context;
    private String appId;

    StubWXApi(Context context, String appId) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.length() == 0) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs()) {
            return false;
        }
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Req authReq = (SendAuth.Req) req;
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = authCode(currentAccount());
            authResp.state = authReq.state;
            resp = authResp;
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = 0;
        resp.transaction = req.transaction;
        deliver(resp);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(EXTRA_COMMAND_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt(EXTRA_COMMAND_TYPE)) {
            case BaseReq.COMMAND_SENDAUTH:
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = extras.getString(EXTRA_AUTH_CODE);
                authResp.state = extras.getString(EXTRA_AUTH_STATE);
                resp = authResp;
                break;
            case BaseReq.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.errCode = extras.getInt(EXTRA_ERR_CODE);
        resp.errStr = extras.getString(EXTRA_ERR_STR);
        resp.transaction = extras.getString(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    /** The WeChat account signed in on this "phone". */
    static String currentAccount() {
        String account = System.getProperty(ACCOUNT_PROPERTY);
        if (account == null || account.trim().length() == 0) {
            return DEFAULT_ACCOUNT;
        }
        return account.trim();
    }

    /** The code for an account is the account name, so the same account gets the same openid. */
    static String authCode(String account) {
        return account;
    }

    private void deliver(BaseResp resp) {
        String pkg = context.getPackageName();
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND_TYPE, resp.getType());
        intent.putExtra(EXTRA_ERR_CODE, resp.errCode);
        intent.putExtra(EXTRA_ERR_STR, resp.errStr);
        intent.putExtra(EXTRA_TRANSACTION, resp.transaction);
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            intent.putExtra(EXTRA_AUTH_CODE, authResp.code);
            intent.putExtra(EXTRA_AUTH_STATE, authResp.state);
        }
        // WeChat answers from its own process, after the request has returned; sendReq may also
        // run on a background thread, and activities are started from the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }
}
