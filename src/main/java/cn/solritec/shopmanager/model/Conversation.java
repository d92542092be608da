/*
 * Holds one row per chat dialog for the conversation list: the latest message's type and content,
 * both parties' names, avatars and ids, the add time, and the shop it belongs to. Its id is the
 * dialog id of the messages it summarises, and the push receiver uses that id to look it up and
 * update it. The JSONField annotations map the fields to snake_case JSON keys.
 */
package cn.solritec.shopmanager.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.bravonix.aframe.core.uitls.TextUtils;

public class Conversation extends Msg {

    /**
     * Primary key, set from Message.getDialogId and not from a message id.
     */
    private String id;

    /**
     * 发送方头像path
     */
    @JSONField(name = "from_avatar")
    private String fromAvatar;

    /**
     * 发送方昵称
     */
    @JSONField(name = "from_name")
    private String fromName;

    /**
     * 发送方id
     */
    @JSONField(name = "from_uid")
    private String fromUid;

    /**
     * 接收方头像url
     */
    @JSONField(name = "to_avatar")
    private String toAvatar;

    /**
     * 接收方昵称
     */
    @JSONField(name = "to_name")
    private String toName;

    /**
     * 接收方id
     */
    @JSONField(name = "to_uid")
    private String toUid;
    /**
     * 标识对话的字符串
     */
    @JSONField(name = "dialog_id")
    private String dialogId;

    /**
     * Neither the Message-based constructor nor setMessage fills this field.
     */
    @JSONField(name = "receive_send")
    private String receiveSend;

    /**
     * 添加时间
     */
    @JSONField(name = "add_time")
    private long addTime;

    /**
     * 所处店铺
     */
    private String shopId;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public Conversation() {
        super();
    }

    /**
     * Copies the preview and party fields from a message. id carries the message's dialog id,
     * while the dialogId and receiveSend fields are left unset.
     */
    public Conversation(Message message) {
        this.addTime = message.getAddTime();
        this.content = message.getContent();
        this.id = message.getDialogId();
        this.msgType = message.getMsgType();
        this.toAvatar = message.getToAvatar();
        this.toName = message.getToName();
        this.toUid = message.getToUid();
        this.fromAvatar = message.getFromAvatar();
        this.fromName = message.getFromName();
        this.fromUid = message.getFromUid();
        this.shopId = message.getShopId();
    }

    /**
     * Performs the same copy as the constructor. The receiver uses it to move an existing
     * conversation to its newest message before replacing the row; dialogId and receiveSend keep
     * their previous values.
     */
    public void setMessage(Message message) {
        this.addTime = message.getAddTime();
        this.content = message.getContent();
        this.id = message.getDialogId();
        this.msgType = message.getMsgType();
        this.toAvatar = message.getToAvatar();
        this.toName = message.getToName();
        this.toUid = message.getToUid();
        this.fromAvatar = message.getFromAvatar();
        this.fromName = message.getFromName();
        this.fromUid = message.getFromUid();
        this.shopId = message.getShopId();
    }

    public String getReceiveSend() {
        return receiveSend;
    }

    public void setReceiveSend(String receiveSend) {
        this.receiveSend = receiveSend;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getToAvatar() {
        return toAvatar;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    @Override
    public boolean equals(Object o) {
        // Two conversations are equal only when this id is not blank and matches the other
        // Conversation's id. A conversation with a blank id is never equal to anything, not even
        // itself.
        return TextUtils.isNotBlank(id) && o != null && o instanceof Conversation && id.equals(((Conversation) o).getId());
    }

    /**
     * The list shows the recipient's avatar and name, whichever party sent the message.
     */
    public String getShowAvatar() {
        return toAvatar;
    }

    public String getShowName() {
        return toName;
    }

    @Override
    public String toString() {
        return "Conversation [msgType=" + msgType + ", toName=" + toName + ", receiveSend=" + receiveSend + ", toUid=" + toUid + ", dialogId=" + dialogId + ", toAvatar=" + toAvatar
                + ", id=" + id + ", fromName=" + fromName + ", fromAvatar=" + fromAvatar + ", addTime=" + addTime + ", fromUid=" + fromUid + ", content=" + content + ", shopId="
                + shopId + "]";
    }

}
