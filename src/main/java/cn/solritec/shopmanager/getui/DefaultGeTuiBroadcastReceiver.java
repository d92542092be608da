/*
 * Receives push payloads as JSON, parses each into a Push and routes it by its type string to
 * handlers for chat messages, orders, remote logout, shop open and close, links and news. Order
 * and news payloads are completed into a Message and then take the same path as chat messages.
 * That path checks the message against the cached default shop, fills in any missing voice
 * duration, and saves the message and its Conversation to the database. It then hands the message
 * to the open chat screen, or vibrates and notifies the registered handlers, or raises a
 * status-bar notification. Unread counts live in Cache, keyed by shop id and dialog id.
 */
package cn.solritec.shopmanager.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SApplication;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Conversation;
import cn.solritec.shopmanager.model.Link;
import cn.solritec.shopmanager.model.Message;
import cn.solritec.shopmanager.model.Msg;
import cn.solritec.shopmanager.model.Order;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.model.User;
import cn.solritec.shopmanager.push.Push;
import cn.solritec.shopmanager.push.PushHandler;
import cn.solritec.shopmanager.push.PushHandlerManager;
import cn.solritec.shopmanager.ui.MainActivity;
import cn.solritec.shopmanager.ui.MsgActivity;

import com.alibaba.fastjson.JSON;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DefaultGeTuiBroadcastReceiver extends GeTuiBroadcastReceiver {

    @Override
    protected void dealMsg(Context context, String msg) {
        // super.dealMsg runs before any parsing or routing done here.
        super.dealMsg(context, msg);
        // Any exception from parsing or from a handler, including a null type, is logged and
        // dropped, so one bad payload does not escape the receiver.
        try {
            Push push = JSON.parseObject(msg, Push.class);
            String type = push.getType();
            // Type strings that match none of these branches are ignored.
            if (type.equals("message")) {
                // Overload resolution picks the Push variant, which parses the push content into a
                // Message.
                dealMsg(context, push);
            } else if (type.equals("order")) {
                dealOrder(context, push);
            } else if (type.equals("logout")) {
                dealLogout(context, push);
            } else if (type.equals("shop_open")) {
                dealShop(context, true, push);
            } else if (type.equals("shop_close")) {
                dealShop(context, false, push);
            } else if (type.equals("link")) {
                dealLink(context, push);
            } else if (type.equals("news")) {
                dealNews(context, push);
            }

        } catch (Exception e) {
            LogUtils.w(e);
        }
    }

    /**
     * Shows a notification for a link push; tapping it opens MainActivity with the link's url as
     * the "url" extra.
     */
    private void dealLink(Context context, Push push) {
        Link link = JSON.parseObject(push.getContent(), Link.class);
        // 通知消息栏弹窗
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.push);
        mBuilder.setContentTitle(link.getTitle());
        mBuilder.setContentText(link.getDescription());
        mBuilder.setTicker(link.getTitle());
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        // 消息点击
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("url", link.getUrl());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by the newest push.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is shared with the message notifications, so a new notification
        // replaces whatever is showing.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * 处理店铺开闭店
     * 
     * @param context
     * @param isOpen
     * @param push
     */
    @SuppressWarnings("null")
    private void dealShop(Context context, boolean isOpen, Push push) {
        Shop shop = JSON.parseObject(push.getContent(), Shop.class);

        User me = Cache.getMe();
        // Opening appends the shop to the cached user's list, creating the list if absent, and
        // does not check whether the shop is already listed. Closing removes it and, if it was the
        // default shop, clears the default and returns to the main screen.
        ArrayList<Shop> shops = me.getShops();
        if (isOpen) {
            if (shops == null) {
                shops = new ArrayList<>();
            }
            shops.add(shop);
            me.setShops(shops);
            Cache.cacheMe(me);
        } else {
            if (shops != null) {
                // ArrayList.remove(Object) matches by Shop.equals, not by shop id.
                shops.remove(shop);
            }
            me.setShops(shops);
            Cache.cacheMe(me);
            Shop defaultShop = Cache.getDefaultShop();
            // The match uses shop id, so the closed shop is found even when the cached default is
            // a different instance.
            if (defaultShop != null && defaultShop.getShopId().equals(shop.getShopId())) {
                // With the default cleared, dealMsg drops every incoming message until a new
                // default shop is cached.
                Cache.cacheDefaultShop(null);
                SIntent.main(context, 0);
            }
        }
    }

    /**
     * 处理账号在其他设备登录
     * 
     * @param context
     * @param push
     */
    private void dealLogout(Context context, Push push) {
        String uid = push.getContent();
        // Logs out only when the pushed uid matches the cached current user id; blank uids and
        // other ids are ignored.
        if (TextUtils.isNotBlank(uid) && uid.equals(Cache.getMeId())) {
            Toast.makeText(context, "您的帐号已在其他设备上登录", Toast.LENGTH_SHORT).show();
            SApplication.getInstance().logout();
        }
    }

    /**
     * News needs a non-empty article list and a cached default shop. A missing shop id, id, dialog
     * id and time are filled in so the message passes the checks in dealMsg.
     */
    private void dealNews(Context context, Push push) {
        Message message = JSON.parseObject(push.getContent(), Message.class);
        if (message != null) {
            if (!CollectionUtils.isEmpty(message.getAs())) {
                Shop shop = Cache.getDefaultShop();
                if (shop != null) {

                    // 设置店铺号
                    if (TextUtils.isEmpty(message.getShopId())) {
                        message.setShopId(shop.getShopId());
                    }

                    // 设置消息号
                    if (TextUtils.isEmpty(message.getId())) {
                        message.setId(UUID.randomUUID().toString());
                    }

                    // 设置客服聊天号
                    if (TextUtils.isEmpty(message.getDialogId())) {
                        // For shop 42 the dialog id becomes "s42u1".
                        message.setDialogId("s" + shop.getShopId() + "u1");
                    }

                    // 设置时间
                    if (message.getAddTime() <= 0) {
                        // Time is stored in seconds with integer division: a clock of 12345 ms
                        // gives 12.
                        message.setAddTime(System.currentTimeMillis() / 1000);
                    }

                    dealMsg(context, message);
                }
            }
        }
    }

    /**
     * 处理订单
     */
    private void dealOrder(Context context, Push push) {
        // Each order push gets a fresh random message id and takes its shop id and order id from
        // the embedded order. Without an order the push is dropped.
        Message message = JSON.parseObject(push.getContent(), Message.class);
        if (message != null) {
            Order order = message.getOrder();
            if (order != null) {
                message.setShopId(order.getShopId());
                // 设置消息号
                message.setId(UUID.randomUUID().toString());
                message.setOrderId(order.getId());
                // The order is cached before dealMsg, so it stays cached even if dealMsg later
                // rejects the message, for example for another shop.
                Cache.cacheOrder(order);
                dealMsg(context, message);
            }
        }
    }

    /**
     * Parses the push content as a Message; failures in parsing or processing are logged here
     * rather than propagated.
     */
    private void dealMsg(Context context, Push push) {
        try {
            dealMsg(context, JSON.parseObject(push.getContent(), Message.class));
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }

    /**
     * Returns null both when no row has this id and when the lookup throws a DbException, so the
     * caller treats a database error as a new conversation.
     */
    private Conversation getConversation(DbUtils db, String id) {
        Conversation conversation = null;
        try {
            conversation = db.findById(Conversation.class, id);
        } catch (DbException e) {
        }
        return conversation;
    }

    private void dealMsg(Context context, Message message) {
        // 检验消息有效性,包括当前的Shop时候和自己的Shop相同
        Shop shop = Cache.getDefaultShop();
        // Messages without an id or type, or whose shop id differs from the cached default shop,
        // are discarded before anything is stored.
        if (message == null || TextUtils.isEmpty(message.getId()) || TextUtils.isEmpty(message.getMsgType())) {
            return;
        }
        if (shop == null) {
            return;
        }
        if (!shop.getShopId().equals(message.getShopId())) {
            return;
        }

        // 如果是语音消息,看看音频长度,如果没有,就读取音频的长度
        if (message.getMsgType().equals(Msg.MESSAGE_TYPE_VOICE)) {
            // A voice message with no duration gets one by preparing a MediaPlayer on the voice
            // source synchronously; on any failure the duration stays unset.
            if (message.getVoiceTime() <= 0) {
                MediaPlayer mp = new MediaPlayer();
                try {
                    LogUtils.i("-----voice:" + message.getVoice());
                    mp.setDataSource(message.getVoice());
                    mp.prepare();
                    message.setVoiceTime(CollectionUtils.size(mp.getDuration(), 1000));
                } catch (Exception e) {
                } finally {
                    // Releasing in finally frees the player whether or not prepare succeeded.
                    mp.release();
                }
            }
        }

        // 存储消息到数据库
        DbUtils db = Cache.getDbUitls();
        try {
            // The message is saved before its conversation. A DbException on either save returns
            // before any UI update or unread-count change.
            db.save(message);

            // 获取聊天列表数据
            Conversation conversation = getConversation(db, message.getDialogId());
            if (conversation == null) {
                conversation = new Conversation(message);
                db.save(conversation);
            } else {
                conversation.setMessage(message);
                // replace overwrites the existing row with the newest message's preview fields.
                db.replace(conversation);
            }

            // 通知聊天列表刷新
            Cache.cacheClickedConversation(conversation);
        } catch (DbException e) {
            return;
        }

        // 通知现在的聊天窗口或者推送或者通知栏信息刷新
        PushHandlerManager manager = PushHandlerManager.getInstance();
        // 如果有监听消息,当前聊天则直接交给聊天窗口处理
        if (manager.hasHandler()) {
            MsgActivity msgActivity = manager.getMsgActivity();
            if (msgActivity != null && msgActivity.getConversationId().equals(message.getDialogId())) {
                msgActivity.dealPush(message);
            }
            // 如果不为当前聊天则震动后向listeners通知
            else {
                // 震动
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
                // 即刻保存unreadnum
                String cid = message.getDialogId();
                // Unread counts are per shop and dialog: an existing count of 2 becomes 3.
                Cache.cacheUnreadNum(shop.getShopId(), cid, Cache.getUnreadNum(shop.getShopId(), cid) + 1);
                List<PushHandler> handlers = manager.getPushHandlers();
                for (int i = 0; i < handlers.size(); i++) {
                    PushHandler pushHandler = handlers.get(i);
                    try {
                        // A handler's exception is logged so the remaining handlers still get the
                        // message.
                        pushHandler.dealPush(message);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
            }
        }
        // 如果没有监听消息则增加unreadnum,并且弹窗提示
        else {
            // 即刻保存unreadnum
            String cid = message.getDialogId();
            // With no handlers registered, the count is raised the same way and a notification is
            // shown instead.
            Cache.cacheUnreadNum(shop.getShopId(), cid, Cache.getUnreadNum(shop.getShopId(), cid) + 1);

            // 通知栏显示
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setSmallIcon(R.drawable.push);
            // Order messages get a fixed title. Other messages use the message's to-name and the
            // type-based preview from getContentFormat; an image, for example, shows "[图片]".
            if (message.getMsgType().equals(Msg.MESSAGE_TYPE_ORDER)) {
                mBuilder.setContentTitle("订单状态更新");// 设置通知栏title
                mBuilder.setContentText(message.getContent());// 设置通知栏内容
                mBuilder.setTicker("订单状态更新");// 设置状态栏提示语
            } else {
                String username = message.getToName();
                String content = message.getContentFormat();
                mBuilder.setContentTitle(username);
                mBuilder.setContentText(content);
                mBuilder.setTicker(username + ":" + content);
            }
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            mBuilder.setAutoCancel(true);

            // 消息点击
            Intent resultIntent = new Intent(context, MainActivity.class);
            // Tapping the notification opens MainActivity with the message id as the "message_id"
            // extra.
            resultIntent.putExtra("message_id", message.getId());
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 0 is shared with the link notifications, so only the newest notification is
            // shown.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }
}
