/*
 * Dispatches GeTui broadcasts on the CMD_ACTION int in their extras. A message payload is decoded
 * as UTF-8 text and handed to dealMsg, a client id is only logged, and every other command is
 * ignored. Subclasses change what a message does by overriding dealMsg.
 */
package cn.solritec.shopmanager.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;
import com.lidroid.xutils.util.LogUtils;

import java.nio.charset.Charset;

/**
 * 个推消息接收: reads GeTui's broadcasts and hands a pushed message's text to dealMsg.
 */
public class GeTuiBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast without extras carries no command to read.
        if (bundle == null) {
            return;
        }
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_MSG_DATA:
                byte[] payload = bundle.getByteArray("payload");
                // A message broadcast with no payload array is dropped before decoding.
                if (payload != null) {
                    // Naming UTF-8 makes the decoded text independent of the device's default
                    // charset.
                    dealMsg(context, new String(payload, Charset.forName("UTF-8")));
                }
                break;
            case PushConsts.GET_CLIENTID:
                LogUtils.i("getui clientid:" + bundle.getString("clientid"));
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses parse the text; this only logs it.
     */
    protected void dealMsg(Context context, String msg) {
        LogUtils.i("getui msg:" + msg);
    }
}
