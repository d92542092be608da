/*
 * Chat screen for the clicked conversation. It loads the messages from the local database, oldest
 * first, into a ListView whose adapter picks one of eight row layouts for each message. It keeps
 * the conversation's unread count at zero while open. Between onResume and onPause it is
 * registered with PushHandlerManager. dealPush hands each pushed message to runOnUiThread, so the
 * list and adapter change only on the main thread. Pausing the screen stops any voice still
 * playing.
 */
package cn.solritec.shopmanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solritec.shopmanager.R;
import cn.solritec.shopmanager.SIntent;
import cn.solritec.shopmanager.cache.Cache;
import cn.solritec.shopmanager.model.Conversation;
import cn.solritec.shopmanager.model.Link;
import cn.solritec.shopmanager.model.Message;
import cn.solritec.shopmanager.model.Msg;
import cn.solritec.shopmanager.model.Order;
import cn.solritec.shopmanager.model.Shop;
import cn.solritec.shopmanager.push.PushHandlerManager;
import cn.solritec.shopmanager.ui.base.BaseActivity;
import cn.solritec.shopmanager.voice.VoicePlayClickListener;

import com.bravonix.aframe.core.ui.base.CoreBaseAdapter;
import com.bravonix.aframe.core.uitls.BackgroudUtils;
import com.bravonix.aframe.core.uitls.CollectionUtils;
import com.bravonix.aframe.core.uitls.DateUtils;
import com.bravonix.aframe.core.uitls.TextUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天详情: the messages of the clicked conversation (Cache.getClickedConversation()), read from the
 * database oldest first. While shown it is the PushHandlerManager's message screen, so pushes of
 * this conversation arrive through dealPush and are appended at once.
 */
public class MsgActivity extends BaseActivity {

    /**
     * A time line is shown above a message sent this many seconds or more after the previous one.
     */
    private static final long TIME_GAP = 5 * 60;

    /**
     * isMe compares receiveSend with this value, and a message counts as the user's own only on an
     * exact match.
     */
    private static final String RECEIVE_SEND_SEND = "send";

    /**
     * getItemViewType returns one of these and getLayout maps it to a layout; ListView keeps
     * recycled rows per type, so the values must stay within 0 to TYPE_COUNT - 1.
     */
    private static final int TYPE_TEXT_ME = 0;
    private static final int TYPE_TEXT_OTHER = 1;
    private static final int TYPE_IMAGE_ME = 2;
    private static final int TYPE_IMAGE_OTHER = 3;
    private static final int TYPE_VOICE_ME = 4;
    private static final int TYPE_VOICE_OTHER = 5;
    private static final int TYPE_ORDER = 6;
    private static final int TYPE_NEWS = 7;
    /**
     * Must equal the number of distinct view types above, eight, or ListView's recycler meets a
     * type out of range.
     */
    private static final int TYPE_COUNT = 8;

    @ViewInject(R.id.backIb)
    private ImageButton backIb;
    @ViewInject(R.id.titleTv)
    private TextView titleTv;
    @ViewInject(R.id.lv)
    private ListView lv;

    /**
     * Not null after onCreate, because an empty Conversation replaces a missing one.
     */
    private Conversation conversation;
    /**
     * Replaced by the database result in onCreate and grown by dealPush, always on the main
     * thread.
     */
    private List<Message> messages = new ArrayList<Message>();
    private MsgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_act);

        // Read once here; later changes to the cached conversation do not reach this screen.
        conversation = Cache.getClickedConversation();
        if (conversation == null) {
            // Nothing was clicked: an empty chat rather than a crash.
            conversation = new Conversation();
        }

        setText(titleTv, conversation.getShowName());

        adapter = new MsgAdapter();
        lv.setAdapter(adapter);

        // The rows load before the first layout, and scrollToBottom then selects the newest, last
        // row.
        messages = getMessagesFromDb();
        adapter.notifyDataSetChanged();
        scrollToBottom();

        // Opening the chat marks it read at once.
        clearUnreadNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From here until onPause, PushHandlerManager hands this screen the pushes for this
        // conversation.
        PushHandlerManager.getInstance().setMsgActivity(this);
        // Pushes that arrived while this screen was not registered were counted as unread.
        clearUnreadNum();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushHandlerManager manager = PushHandlerManager.getInstance();
        // Clears the registration only while it still points at this screen, leaving untouched any
        // other screen registered in its place.
        if (manager.getMsgActivity() == this) {
            manager.setMsgActivity(null);
        }
        // Playback stops whenever the screen is paused, not only when it finishes.
        stopVoice();
    }

    @OnClick(R.id.backIb)
    private void clickBack(View view) {
        finish();
    }

    /**
     * The id of the shown conversation, which is the dialogId of its messages; "" when the
     * clicked conversation has none, so callers can compare it safely.
     */
    public String getConversationId() {
        String id = conversation == null ? null : conversation.getId();
        return id == null ? "" : id;
    }

    /**
     * A pushed message of this conversation (already saved to the database by the receiver):
     * appended to the list, which scrolls to it; the conversation stays read.
     */
    public void dealPush(final Message message) {
        // A null message is ignored.
        if (message == null) {
            return;
        }
        // notifyDataSetChanged runs right after the list changes, on the same thread, so
        // ListView's count stays in step with messages.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addMessage(message);
                adapter.notifyDataSetChanged();
                scrollToBottom();
                clearUnreadNum();
            }
        });
    }

    /**
     * Appends m, or replaces the message with the same id when it is already listed.
     */
    private void addMessage(Message m) {
        String id = m.getId();
        // A message with a blank id is always appended. A known id replaces the row in place: with
        // list [a, b], a pushed copy b' of b gives [a, b'] rather than [a, b, b'].
        if (TextUtils.isNotBlank(id)) {
            for (int i = 0; i < messages.size(); i++) {
                if (id.equals(messages.get(i).getId())) {
                    messages.set(i, m);
                    return;
                }
            }
        }
        messages.add(m);
    }

    private List<Message> getMessagesFromDb() {
        List<Message> result = new ArrayList<Message>();
        String cid = getConversationId();
        // Without an id there is no dialog to select, so the list starts empty instead of querying
        // with "".
        if (TextUtils.isEmpty(cid)) {
            return result;
        }
        try {
            DbUtils db = Cache.getDbUitls();
            // With desc set to false the order is ascending by addTime, so the newest message is
            // last, where scrollToBottom lands.
            List<Message> ms = db.findAll(Selector.from(Message.class).where("dialogId", "=", cid).orderBy("addTime", false));
            if (ms != null) {
                result.addAll(ms);
            }
        } catch (DbException e) {
            // On a database error nothing has been added yet, so the screen opens with an empty
            // list instead of failing.
            logThrowable(e);
        }
        return result;
    }

    private void clearUnreadNum() {
        String cid = getConversationId();
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        // Unread counts are kept per shop and conversation. A conversation without a shop id is
        // counted under the default shop, and with neither, nothing is cleared.
        String shopId = conversation.getShopId();
        if (TextUtils.isEmpty(shopId)) {
            Shop shop = Cache.getDefaultShop();
            if (shop == null) {
                return;
            }
            shopId = shop.getShopId();
        }
        Cache.cacheUnreadNum(shopId, cid, 0);
    }

    private void scrollToBottom() {
        // Skipped when called before the view or adapter exists, and on an empty list, where the
        // last position would be -1.
        if (lv != null && adapter != null && adapter.getCount() > 0) {
            lv.setSelection(adapter.getCount() - 1);
        }
    }

    private void stopVoice() {
        // isPlaying and currentPlayListener are static and shared by every row's listener, so only
        // the one playing is stopped.
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
    }

    private static boolean isMe(Message m) {
        return RECEIVE_SEND_SEND.equals(m.getReceiveSend());
    }

    /**
     * The order of an order message: its own, else the one cached under its orderId.
     */
    private Order getOrder(Message m) {
        Order order = m.getOrder();
        // Falls back to the cache only when the message carries just an id; a missing cache entry
        // leaves null, and bindOrder then shows the bare order number.
        if (order == null && TextUtils.isNotBlank(m.getOrderId())) {
            order = Cache.getOrder(m.getOrderId());
        }
        return order;
    }


    /**
     * Gives Order's Chinese name for the status key when there is one, else the raw key, and ""
     * when the order has no status.
     */
    private static String getOrderStatus(Order order) {
        String status = order.getStatus();
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        String cn = Order.getOrderStatusCn(status);
        return TextUtils.isEmpty(cn) ? status : cn;
    }

    private void showImage(String url) {
        // A blank address opens nothing.
        if (TextUtils.isNotBlank(url)) {
            Intent intent = new Intent(getThisActivity(), ImageShowActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * One holder serves all eight layouts. A field whose id is absent from a layout stays null,
     * which is why the bind methods check before use.
     */
    private class ViewHolder {
        public TextView timeTv;
        public ImageView avatarIv;
        public TextView contentTv;
        public ImageView imageIv;
        public View voiceRl;
        public ImageView voiceIconIv;
        public TextView voiceTimeTv;
        public ImageView unreadIv;
        public View orderLl;
        public ImageView picIv;
        public TextView nameTv;
        public TextView orderStatusTv;
        public TextView titleTv;
        public View articleRl;
        public LinearLayout articleMoreLl;
    }

    private class MsgAdapter extends CoreBaseAdapter {

        @Override
        public Context getContext() {
            return MsgActivity.this.getThisActivity();
        }

        @Override
        public int getCount() {
            return CollectionUtils.size(messages);
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            Message m = messages.get(position);
            String type = m.getMsgType();
            // Order and news rows use one layout for both sides, so only text, image and voice
            // split by sender.
            boolean me = isMe(m);
            if (Msg.MESSAGE_TYPE_IMAGE.equals(type)) {
                return me ? TYPE_IMAGE_ME : TYPE_IMAGE_OTHER;
            } else if (Msg.MESSAGE_TYPE_VOICE.equals(type)) {
                return me ? TYPE_VOICE_ME : TYPE_VOICE_OTHER;
            } else if (Msg.MESSAGE_TYPE_ORDER.equals(type)) {
                return TYPE_ORDER;
            } else if (Msg.MESSAGE_TYPE_NEWS.equals(type)) {
                return TYPE_NEWS;
            }
            // text, and the types without a layout of their own, show as text
            return me ? TYPE_TEXT_ME : TYPE_TEXT_OTHER;
        }

        /**
         * Unknown types fall back to the received-text row, matching getItemViewType's fallback to
         * text.
         */
        private int getLayout(int viewType) {
            switch (viewType) {
                case TYPE_TEXT_ME:
                    return R.layout.msg_item_text_me;
                case TYPE_IMAGE_ME:
                    return R.layout.msg_item_image_me;
                case TYPE_IMAGE_OTHER:
                    return R.layout.msg_item_image_other;
                case TYPE_VOICE_ME:
                    return R.layout.msg_item_voice_me;
                case TYPE_VOICE_OTHER:
                    return R.layout.msg_item_voice_other;
                case TYPE_ORDER:
                    return R.layout.msg_item_order;
                case TYPE_NEWS:
                    return R.layout.msg_item_news;
                case TYPE_TEXT_OTHER:
                default:
                    return R.layout.msg_item_text_other;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            ViewHolder vh;
            // ListView hands back a recycled view only for the same view type, so an existing
            // holder fits this layout; the tag test covers a view without one.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = inflate(getLayout(viewType));
                vh = new ViewHolder();
                vh.timeTv = findTextViewById(convertView, R.id.timeTv);
                vh.avatarIv = (ImageView) convertView.findViewById(R.id.avatarIv);
                vh.contentTv = findTextViewById(convertView, R.id.contentTv);
                vh.imageIv = (ImageView) convertView.findViewById(R.id.imageIv);
                vh.voiceRl = convertView.findViewById(R.id.voiceRl);
                vh.voiceIconIv = (ImageView) convertView.findViewById(R.id.voiceIconIv);
                vh.voiceTimeTv = findTextViewById(convertView, R.id.voiceTimeTv);
                vh.unreadIv = (ImageView) convertView.findViewById(R.id.unreadIv);
                vh.orderLl = convertView.findViewById(R.id.orderLl);
                vh.picIv = (ImageView) convertView.findViewById(R.id.picIv);
                vh.nameTv = findTextViewById(convertView, R.id.nameTv);
                vh.orderStatusTv = findTextViewById(convertView, R.id.orderStatusTv);
                vh.titleTv = findTextViewById(convertView, R.id.titleTv);
                vh.articleRl = convertView.findViewById(R.id.articleRl);
                vh.articleMoreLl = findLinearLayoutById(convertView, R.id.articleMoreLl);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Message m = messages.get(position);
            // Every layout may carry a time line, so the time is bound before the type-specific
            // parts.
            bindTime(vh, position, m);

            switch (viewType) {
                case TYPE_IMAGE_ME:
                case TYPE_IMAGE_OTHER:
                    bindAvatar(vh, m);
                    bindImage(vh, m);
                    break;
                case TYPE_VOICE_ME:
                case TYPE_VOICE_OTHER:
                    bindAvatar(vh, m);
                    bindVoice(vh, m);
                    break;
                case TYPE_ORDER:
                    bindOrder(vh, m);
                    break;
                case TYPE_NEWS:
                    bindNews(vh, m);
                    break;
                default:
                    bindAvatar(vh, m);
                    setText(vh.contentTv, m.getContentFormat());
                    break;
            }
            return convertView;
        }

        /**
         * The first message and any sent TIME_GAP or more after the previous one get a time line.
         */
        private void bindTime(ViewHolder vh, int position, Message m) {
            if (vh.timeTv == null) {
                return;
            }
            // Compares seconds with the previous row: times 100 and 399 differ by 299, below 300,
            // so no line; 100 and 400 differ by exactly TIME_GAP, so the line shows.
            boolean show = position == 0 || m.getAddTime() - messages.get(position - 1).getAddTime() >= TIME_GAP;
            // A time of zero or less has no real date and stays hidden, even on the first row.
            if (show && m.getAddTime() > 0) {
                // addTime is in seconds; multiplying by 1000L gives the milliseconds Date expects,
                // in long arithmetic.
                setText(vh.timeTv, DateUtils.getTimestampString(new Date(m.getAddTime() * 1000L)));
                viewShow(vh.timeTv);
            } else {
                viewHidden(vh.timeTv);
            }
        }

        /**
         * The user's own messages show the from side's avatar, the others the to side's.
         */
        private void bindAvatar(ViewHolder vh, Message m) {
            String url = isMe(m) ? m.getFromAvatar() : m.getToAvatar();
            BackgroudUtils.setImageView(vh.avatarIv, url, R.drawable.default_avatar);
        }

        private void bindImage(ViewHolder vh, Message m) {
            // An image message's content is the picture's address; the same address opens the full
            // view on click.
            final String url = m.getContent();
            BackgroudUtils.setImageView(vh.imageIv, url, R.drawable.default_avatar);
            if (vh.imageIv != null) {
                // A new listener on every bind, so a recycled row opens the picture of the message
                // it now shows.
                vh.imageIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(url);
                    }
                });
            }
        }

        private void bindVoice(ViewHolder vh, Message m) {
            boolean me = isMe(m);
            setText(vh.voiceTimeTv, m.getVoiceTime() > 0 ? m.getVoiceTime() + "\"" : "");
            // While any voice plays the icon is left as it is, so a rebind does not overwrite the
            // playing row's icon with the still one.
            if (vh.voiceIconIv != null && !VoicePlayClickListener.isPlaying) {
                vh.voiceIconIv.setImageResource(me ? R.drawable.icon_voice_play_me_2 : R.drawable.icon_voice_play_other_2);
            }
            if (vh.unreadIv != null) {
                // The dot is set both ways because a recycled row may still show the previous
                // message's state.
                if (m.getIsPlay() == 0) {
                    viewShow(vh.unreadIv);
                } else {
                    viewHidden(vh.unreadIv);
                }
            }
            if (vh.voiceRl != null) {
                // The listener is rebuilt on every bind with the current message and this row's
                // icon and dot views.
                vh.voiceRl.setOnClickListener(new VoicePlayClickListener(MsgActivity.this, m, vh.voiceIconIv, vh.unreadIv));
            }
        }

        private void bindOrder(ViewHolder vh, final Message m) {
            final Order order = getOrder(m);
            if (order != null) {
                setText(vh.nameTv, order.getOrderName());
                setText(vh.orderStatusTv, getOrderStatus(order));
                BackgroudUtils.setImageView(vh.picIv, order.getOrderPic(), R.drawable.default_avatar);
            } else {
                // Without an order only its number is shown, and status and picture are reset,
                // because a recycled row may still show another order.
                setText(vh.nameTv, TextUtils.isNotBlank(m.getOrderId()) ? "订单号：" + m.getOrderId() : "");
                setText(vh.orderStatusTv, "");
                BackgroudUtils.setImageView(vh.picIv, null, R.drawable.default_avatar);
            }
            String content = m.getContent();
            // The message's own text comes first, else the formatted content from Msg.
            setText(vh.contentTv, TextUtils.isNotBlank(content) ? content : m.getContentFormat());
            if (vh.orderLl != null) {
                vh.orderLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A card without an order stays clickable but does nothing.
                        if (order != null) {
                            SIntent.web(getThisActivity(), order.getUrl(), "订单详情");
                        }
                    }
                });
            }
        }

        private void bindNews(ViewHolder vh, Message m) {
            List<Link> links = m.getAs();
            if (vh.articleMoreLl != null) {
                // Rows added for an earlier message are removed first, because the layout is
                // recycled.
                vh.articleMoreLl.removeAllViews();
            }
            // With no articles the card shows the message's formatted content as its title and
            // clears the picture, click and extra rows.
            if (CollectionUtils.isEmpty(links)) {
                setText(vh.titleTv, m.getContentFormat());
                setText(vh.contentTv, "");
                if (vh.contentTv != null) {
                    viewHidden(vh.contentTv);
                }
                BackgroudUtils.setImageView(vh.picIv, null, R.drawable.default_avatar);
                if (vh.articleRl != null) {
                    vh.articleRl.setOnClickListener(null);
                }
                if (vh.articleMoreLl != null) {
                    viewHidden(vh.articleMoreLl);
                }
                return;
            }

            // The first article fills the large card, and its click opens that article's page.
            Link first = links.get(0);
            setText(vh.titleTv, first.getTitle());
            BackgroudUtils.setImageView(vh.picIv, first.getPicurl(), R.drawable.default_avatar);
            if (vh.contentTv != null) {
                // A single article shows its description, a list only titles.
                if (links.size() == 1 && TextUtils.isNotBlank(first.getDescription())) {
                    setText(vh.contentTv, first.getDescription());
                    viewShow(vh.contentTv);
                } else {
                    setText(vh.contentTv, "");
                    viewHidden(vh.contentTv);
                }
            }
            if (vh.articleRl != null) {
                vh.articleRl.setOnClickListener(new LinkClickListener(first));
            }

            if (vh.articleMoreLl != null) {
                if (links.size() > 1) {
                    viewShow(vh.articleMoreLl);
                    // Each article after the first gets its own small row: three articles give the
                    // card plus two rows.
                    for (int i = 1; i < links.size(); i++) {
                        Link link = links.get(i);
                        View row = inflate(R.layout.msg_item_news_more);
                        setText(findTextViewById(row, R.id.titleTv), link.getTitle());
                        BackgroudUtils.setImageView((ImageView) row.findViewById(R.id.picIv), link.getPicurl(), R.drawable.default_avatar);
                        row.setOnClickListener(new LinkClickListener(link));
                        vh.articleMoreLl.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                } else {
                    viewHidden(vh.articleMoreLl);
                }
            }
        }
    }

    /**
     * Opens a link's page in WebActivity under its title; a null link or a blank address does
     * nothing.
     */
    private class LinkClickListener implements View.OnClickListener {
        private final Link link;

        LinkClickListener(Link link) {
            this.link = link;
        }

        @Override
        public void onClick(View v) {
            if (link != null && TextUtils.isNotBlank(link.getUrl())) {
                SIntent.web(getThisActivity(), link.getUrl(), link.getTitle());
            }
        }
    }
}
