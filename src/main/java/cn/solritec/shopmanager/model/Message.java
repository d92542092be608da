/*
 * Chat message model that fastjson fills from the server's JSON, with JSONField mapping the
 * snake_case keys onto fields. MsgActivity selects messages from the xUtils database by dialogId
 * and sorts them by addTime. The article list as and its text form asJson are kept in step by
 * setAs. getAs rebuilds the list from the text when only the text is set, as with a row read back
 * from storage.
 */
package cn.solritec.shopmanager.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * A chat message of a shop's conversation (dialogId). receiveSend "send" marks the user's own ones; an
 * image message's content is the picture's address, a voice message's file is voice, an order message
 * carries its order and a news message its articles (as). Kept in the database by id, the articles as JSON
 * text in asJson.
 */
public class Message extends Msg {
    private String id;
    /**
     * Equals the id of the Conversation the message belongs to; MsgActivity selects a chat's
     * messages by it.
     */
    @JSONField(name = "dialog_id")
    private String dialogId;
    private String shopId;
    /**
     * Seconds: MsgActivity multiplies it by 1000 to build a Date and compares gaps against
     * TIME_GAP, which is five minutes in seconds.
     */
    @JSONField(name = "add_time")
    private long addTime;
    @JSONField(name = "from_avatar")
    private String fromAvatar;
    @JSONField(name = "from_name")
    private String fromName;
    @JSONField(name = "from_uid")
    private String fromUid;
    @JSONField(name = "to_avatar")
    private String toAvatar;
    @JSONField(name = "to_name")
    private String toName;
    @JSONField(name = "to_uid")
    private String toUid;
    /**
     * Only the exact value "send" marks the user's own message; any other value, null included,
     * counts as received.
     */
    @JSONField(name = "receive_send")
    private String receiveSend;
    private String voice;
    /**
     * MsgActivity shows it followed by a quote mark only when it is above 0, and shows nothing
     * otherwise.
     */
    @JSONField(name = "voice_time")
    private int voiceTime;
    /**
     * 0 means not yet played, and MsgActivity shows the unread dot; any other value hides the dot.
     */
    @JSONField(name = "is_play")
    private int isPlay;
    /**
     * Used when order is null: MsgActivity then looks the order up in Cache by this id.
     */
    @JSONField(name = "order_id")
    private String orderId;
    private Order order;
    private ArrayList<Link> as;
    /**
     * Text form of as, kept in step by setAs, from which getAs rebuilds the list.
     */
    private String asJson;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getToAvatar() {
        return toAvatar;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getReceiveSend() {
        return receiveSend;
    }

    public void setReceiveSend(String receiveSend) {
        this.receiveSend = receiveSend;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Parses asJson once with fastjson and keeps the list, so later calls return the same list
     * object. parseArray's List is copied into an ArrayList to fit the field's type. The result is
     * null when both fields are null.
     */
    public ArrayList<Link> getAs() {
        if (as == null && asJson != null) {
            as = new ArrayList<Link>(JSON.parseArray(asJson, Link.class));
        }
        return as;
    }

    public void setAs(ArrayList<Link> as) {
        this.as = as;
        // A null list clears the text too, so getAs cannot later rebuild old articles from stale
        // JSON.
        this.asJson = as == null ? null : JSON.toJSONString(as);
    }
}
