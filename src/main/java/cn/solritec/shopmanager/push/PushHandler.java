/*
 * Callback contract for code that handles a pushed Message through dealPush.
 */
package cn.solritec.shopmanager.push;

import cn.solritec.shopmanager.model.Message;

public interface PushHandler {
    void dealPush(Message message);
}
