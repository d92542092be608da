/*
 * Holds one order as a mutable bean that fastjson reads and writes. Each @JSONField maps a
 * snake_case JSON key to its camelCase field, and fields without the annotation use their own
 * names as keys. Fields change only through setters or deserialization, and the class never checks
 * them or links one to another. The status code is the only field with logic behind it:
 * getOrderStatusCn turns it into a Chinese label, and fastjson writes that label next to the raw
 * code whenever an Order is serialized. toString prints every stored field for logging.
 */
package cn.solritec.shopmanager.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * No constructor is declared, so only the implicit no-argument one exists. A new Order starts with
 * null references and zero numbers until setters or deserialization fill them in.
 */
public class Order {
    /**
     * The getter returns this same list and the setter keeps the reference it is given. A caller
     * that adds to or removes from the list is changing this order's product ids.
     */
    @JSONField(name = "order_product_id")
    private ArrayList<String> orderProductId;
    private String ip;
    @JSONField(name = "contact_tel")
    private String contactTel;
    @JSONField(name = "shop_email_notice")
    private int shopEmailNotice;
    private String type;
    /**
     * Like the other is_ and notice fields, this is an int rather than a boolean. The class
     * accepts any int, so it does not enforce a 0/1 range.
     */
    @JSONField(name = "is_delete")
    private int isDelete;
    @JSONField(name = "order_name")
    private String orderName;
    private int youhui;
    @JSONField(name = "shop_id")
    private String shopId;
    private String uid;
    @JSONField(name = "shop_weixin_notice")
    private int shopWeixinNotice;
    @JSONField(name = "order_pic")
    private String orderPic;
    /**
     * id and orderId are two separate string identifiers under different JSON keys. Nothing here
     * derives one from the other, so each has to be set on its own.
     */
    private String id;
    @JSONField(name = "is_express")
    private int isExpress;
    @JSONField(name = "add_time")
    private long addTime;
    @JSONField(name = "order_id")
    private String orderId;
    /**
     * account is a float, which holds about seven significant digits. The price fields below are
     * strings, so any comparison between account and a price needs parsing first.
     */
    private float account;
    private String contacts;
    /**
     * status stores the raw code exactly as received, and any string is accepted. The
     * human-readable label is never stored; it is recomputed from this value on every call to
     * getOrderStatusCn.
     */
    private String status;
    private String yhm;
    @JSONField(name = "cancel_message")
    private String cancelMessage;
    @JSONField(name = "agree_jiyang")
    private int agreeJiyang;
    private String yanzhengma;
    @JSONField(name = "order_date_end")
    private String orderDateEnd;
    @JSONField(name = "order_date_start")
    private String orderDateStart;
    /**
     * The JSON key uses a hyphen, unlike the underscore keys elsewhere. Renaming the field is
     * harmless, but the annotation must keep the exact key "unit-price".
     */
    @JSONField(name = "unit-price")
    private String unitPrice;
    @JSONField(name = "is_yimiao")
    private int isYimiao;
    @JSONField(name = "modified_time")
    private int modifiedTime;
    /**
     * price, unitPrice and priceDay are all strings, and nothing in this class computes one from
     * another. Arithmetic on them needs parsing, and a malformed value is only discovered at that
     * point.
     */
    private String price;
    @JSONField(name = "dog_size")
    private String dogSize;
    @JSONField(name = "youhuiquan_type")
    private String youhuiquanType;
    @JSONField(name = "order_type")
    private String orderType;
    @JSONField(name = "phone_code")
    private String phoneCode;
    /**
     * dateRange is stored independently of orderDateStart and orderDateEnd, which are strings.
     * Setting the dates does not update this count, and setting the count does not change the
     * dates.
     */
    @JSONField(name = "date_range")
    private int dateRange;
    @JSONField(name = "modified_uid")
    private String modifiedUid;
    @JSONField(name = "modified_ip")
    private String modifiedIp;
    @JSONField(name = "comment_id")
    private String commentId;
    @JSONField(name = "is_jueyu")
    private int isJueyu;
    @JSONField(name = "pay_mode")
    private String payMode;
    @JSONField(name = "shop_mobile_notice")
    private int shopMobileNotice;
    @JSONField(name = "price_day")
    private String priceDay;
    @JSONField(name = "order_message")
    private String orderMessage;
    @JSONField(name = "order_num")
    private int orderNum;
    private String address;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getOrderProductId() {
        return orderProductId;
    }

    public void setOrderProductId(ArrayList<String> orderProductId) {
        this.orderProductId = orderProductId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public int getShopEmailNotice() {
        return shopEmailNotice;
    }

    public void setShopEmailNotice(int shopEmailNotice) {
        this.shopEmailNotice = shopEmailNotice;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }


    public int getYouhui() {
        return youhui;
    }

    public void setYouhui(int youhui) {
        this.youhui = youhui;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getShopWeixinNotice() {
        return shopWeixinNotice;
    }

    public void setShopWeixinNotice(int shopWeixinNotice) {
        this.shopWeixinNotice = shopWeixinNotice;
    }

    public String getOrderPic() {
        return orderPic;
    }

    public void setOrderPic(String orderPic) {
        this.orderPic = orderPic;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsExpress() {
        return isExpress;
    }

    public void setIsExpress(int isExpress) {
        this.isExpress = isExpress;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public float getAccount() {
        return account;
    }

    public void setAccount(float account) {
        this.account = account;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getYhm() {
        return yhm;
    }

    public void setYhm(String yhm) {
        this.yhm = yhm;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }

    public int getAgreeJiyang() {
        return agreeJiyang;
    }

    public void setAgreeJiyang(int agreeJiyang) {
        this.agreeJiyang = agreeJiyang;
    }

    public String getYanzhengma() {
        return yanzhengma;
    }

    public void setYanzhengma(String yanzhengma) {
        this.yanzhengma = yanzhengma;
    }

    public String getOrderDateEnd() {
        return orderDateEnd;
    }

    public void setOrderDateEnd(String orderDateEnd) {
        this.orderDateEnd = orderDateEnd;
    }


    public String getOrderDateStart() {
        return orderDateStart;
    }

    public void setOrderDateStart(String orderDateStart) {
        this.orderDateStart = orderDateStart;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getIsYimiao() {
        return isYimiao;
    }

    public void setIsYimiao(int isYimiao) {
        this.isYimiao = isYimiao;
    }


    public int getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(int modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDogSize() {
        return dogSize;
    }

    public void setDogSize(String dogSize) {
        this.dogSize = dogSize;
    }


    public String getYouhuiquanType() {
        return youhuiquanType;
    }

    public void setYouhuiquanType(String youhuiquanType) {
        this.youhuiquanType = youhuiquanType;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public int getDateRange() {
        return dateRange;
    }

    public void setDateRange(int dateRange) {
        this.dateRange = dateRange;
    }

    public String getModifiedUid() {
        return modifiedUid;
    }

    public void setModifiedUid(String modifiedUid) {
        this.modifiedUid = modifiedUid;
    }

    public String getModifiedIp() {
        return modifiedIp;
    }

    public void setModifiedIp(String modifiedIp) {
        this.modifiedIp = modifiedIp;
    }


    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public int getIsJueyu() {
        return isJueyu;
    }

    public void setIsJueyu(int isJueyu) {
        this.isJueyu = isJueyu;
    }


    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public int getShopMobileNotice() {
        return shopMobileNotice;
    }

    public void setShopMobileNotice(int shopMobileNotice) {
        this.shopMobileNotice = shopMobileNotice;
    }

    public String getPriceDay() {
        return priceDay;
    }

    public void setPriceDay(String priceDay) {
        this.priceDay = priceDay;
    }

    public String getOrderMessage() {
        return orderMessage;
    }

    public void setOrderMessage(String orderMessage) {
        this.orderMessage = orderMessage;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * fastjson treats this getter as a property, so serializing an Order also writes an
     * "orderStatusCn" key and runs the lookup below.
     */
    public String getOrderStatusCn() {
        // The label is recomputed from the current status on every call, so it always agrees with
        // the latest setStatus. A null status yields "" rather than throwing.
        return getOrderStatusCn(this.status);
    }

    /**
     * Maps a status code to its Chinese label by exact, case-sensitive comparison. A code not
     * listed, or null, gives an empty string, not null. To add a status, insert another test
     * before the final "" fallback. The position does not matter because every code tested is
     * distinct.
     */
    public static String getOrderStatusCn(String status) {
        // Each test calls equals on the literal rather than on status, so a null argument simply
        // fails all fifteen tests and falls through to "". For example, "success" misses
        // has_express, toverify, topay, ispaid, refunding and refunded, then matches and returns
        // "待评价".
        return "has_express".equals(status) ? "已发货" : "toverify".equals(status) ? "待审核" : "topay".equals(status) ? "待支付" : "ispaid".equals(status) ? "已支付" :
                "refunding".equals(status) ? "退款中" : "refunded".equals(status) ? "已退款" : "success".equals(status) ? "待评价" : "closed".equals(status) ? "已关闭" : "ok".equals(status) ? "订单完成" : "verified".equals(status) ? "已审核" : "cancel".equals(status) ? "已取消" : "todo_express".equals(status) ? "待发货" :
                "daijiyang".equals(status) ? "待寄养" : "daifuwu".equals(status) ? "待服务" : "jiyangzhong".equals(status) ? "寄养中" : "";
    }

    @Override
    public String toString() {
        // Prints all fields in declaration order, with null references shown as "null" and the
        // product id list in ArrayList form, such as "[a, b]". The derived status label is not
        // included, and a new field appears here only if it is added by hand. The output includes
        // contactTel, address and ip.
        return "Order [orderProductId=" + orderProductId + ", ip=" + ip + ", contactTel=" + contactTel + ", shopEmailNotice=" + shopEmailNotice + ", type=" + type + ", isDelete=" + isDelete
                + ", orderName=" + orderName + ", youhui=" + youhui + ", shopId=" + shopId + ", uid=" + uid + ", shopWeixinNotice=" + shopWeixinNotice + ", orderPic=" + orderPic + ", id=" + id
                + ", isExpress=" + isExpress + ", addTime=" + addTime + ", orderId=" + orderId + ", account=" + account + ", contacts=" + contacts + ", status=" + status + ", yhm=" + yhm
                + ", cancelMessage=" + cancelMessage + ", agreeJiyang=" + agreeJiyang + ", yanzhengma=" + yanzhengma + ", orderDateEnd=" + orderDateEnd + ", orderDateStart="
                + orderDateStart + ", unitPrice=" + unitPrice + ", isYimiao=" + isYimiao + ", modifiedTime=" + modifiedTime + ", price=" + price + ", dogSize=" + dogSize + ", youhuiquanType="
                + youhuiquanType + ", orderType=" + orderType + ", phoneCode=" + phoneCode + ", dateRange=" + dateRange + ", modifiedUid=" + modifiedUid + ", modifiedIp=" + modifiedIp
                + ", commentId=" + commentId + ", isJueyu=" + isJueyu + ", payMode=" + payMode + ", shopMobileNotice=" + shopMobileNotice + ", priceDay=" + priceDay + ", orderMessage="
                + orderMessage + ", orderNum=" + orderNum + ", address=" + address + ", url=" + url + "]";
    }

}
