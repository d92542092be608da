/*
 * Signed-in user model parsed by fastjson. JSONField maps the keys weixin_bind, wechat_subscribe
 * and order_types, and the other fields go by their own names. SApplication.login caches the whole
 * user and, separately, its orderTypes. Boolean fields whose keys are absent stay at Java's
 * default false, and object fields stay null.
 */
package cn.solritec.shopmanager.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * The signed-in shop keeper, with the shops the account manages and its verification states.
 */
public class User {
    private String uid;
    private String name;
    private String avatar;
    private String mobile;
    private String email;
    /**
     * Null when the response has no shops key, so callers check before iterating.
     */
    private ArrayList<Shop> shops;
    /**
     * Filled from weixin_bind; BandWechatApi is the request that binds the account to WeChat.
     */
    @JSONField(name = "weixin_bind")
    private boolean weixinBind;
    @JSONField(name = "wechat_subscribe")
    private boolean weChatSubscribe;
    private boolean shenfenzheng;
    private boolean yingyezhizhao;
    /**
     * Cached apart from the user by SApplication.login whenever a non-null user signs in.
     */
    @JSONField(name = "order_types")
    private OrderTypes orderTypes;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<Shop> getShops() {
        return shops;
    }

    public void setShops(ArrayList<Shop> shops) {
        this.shops = shops;
    }

    public boolean isWeixinBind() {
        return weixinBind;
    }

    public void setWeixinBind(boolean weixinBind) {
        this.weixinBind = weixinBind;
    }

    public boolean isWeChatSubscribe() {
        return weChatSubscribe;
    }

    public void setWeChatSubscribe(boolean weChatSubscribe) {
        this.weChatSubscribe = weChatSubscribe;
    }

    public boolean isShenfenzheng() {
        return shenfenzheng;
    }

    public void setShenfenzheng(boolean shenfenzheng) {
        this.shenfenzheng = shenfenzheng;
    }

    public boolean isYingyezhizhao() {
        return yingyezhizhao;
    }

    public void setYingyezhizhao(boolean yingyezhizhao) {
        this.yingyezhizhao = yingyezhizhao;
    }

    public OrderTypes getOrderTypes() {
        return orderTypes;
    }

    public void setOrderTypes(OrderTypes orderTypes) {
        this.orderTypes = orderTypes;
    }
}
