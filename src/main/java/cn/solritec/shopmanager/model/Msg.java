/*
 * Base for message types: it holds the type string and the raw content, and the known type names
 * are defined as constants. getContentFormat turns the type into short preview text, which the
 * push receiver uses, for example, as notification text.
 */
package cn.solritec.shopmanager.model;

import com.bravonix.aframe.core.uitls.TextUtils;

public class Msg {

    // text,image,voice,video,order,product,news
    public static final String MESSAGE_TYPE_TEXT = "text";
    public static final String MESSAGE_TYPE_IMAGE = "image";
    public static final String MESSAGE_TYPE_VOICE = "voice";
    public static final String MESSAGE_TYPE_VIDEO = "video";
    public static final String MESSAGE_TYPE_ORDER = "order";
    public static final String MESSAGE_TYPE_PRODUCT = "product";
    public static final String MESSAGE_TYPE_NEWS = "news";

    /**
     * Compared against the constants with equals, so matching is case-sensitive.
     */
    protected String msgType;

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    protected String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Only text returns the raw content, which may be null. Every other known type gives a fixed
     * bracketed label, and an empty or unknown type gives the same fallback label.
     */
    public String getContentFormat() {
        if (TextUtils.isEmpty(msgType)) {
            return "[这种类型臣妾不知道啊~]";
        }

        if (msgType.equals(MESSAGE_TYPE_TEXT)) {
            return content;
        } else if (msgType.equals(MESSAGE_TYPE_IMAGE)) {
            return "[图片]";
        } else if (msgType.equals(MESSAGE_TYPE_VOICE)) {
            return "[语音]";
        } else if (msgType.equals(MESSAGE_TYPE_VIDEO)) {
            return "[小视频]";
        } else if (msgType.equals(MESSAGE_TYPE_ORDER)) {
            // Order previews are a fixed string and ignore the content.
            return "示例商店：订单状态更新";
        } else if (msgType.equals(MESSAGE_TYPE_PRODUCT)) {
            return "[商品]";
        } else if (msgType.equals(MESSAGE_TYPE_NEWS)) {
            return "[资讯]";
        }
        return "[这种类型臣妾不知道啊~]";
    }
}
