/*
 * Shop model filled by fastjson from the server's snake_case keys. Equality and hash depend on
 * shopId alone, so a shop is found in lists and sets by its id whatever its other fields hold.
 */
package cn.solritec.shopmanager.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A shop; defaultShopUid names the user whose default shop it is. Two shops are equal by shop id.
 */
public class Shop {
    @JSONField(name = "shop_id")
    private String shopId;
    @JSONField(name = "shop_name")
    private String shopName;
    @JSONField(name = "shop_avatar")
    private String shopAvatar;
    @JSONField(name = "shop_desc")
    private String shopDesc;
    private int weidian;
    /**
     * With no JSONField here, fastjson matches the JSON key defaultShopUid by the field name
     * itself.
     */
    private String defaultShopUid;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopAvatar() {
        return shopAvatar;
    }

    public void setShopAvatar(String shopAvatar) {
        this.shopAvatar = shopAvatar;
    }

    public String getShopDesc() {
        return shopDesc;
    }

    public void setShopDesc(String shopDesc) {
        this.shopDesc = shopDesc;
    }

    public int getWeidian() {
        return weidian;
    }

    public void setWeidian(int weidian) {
        this.weidian = weidian;
    }

    public String getDefaultShopUid() {
        return defaultShopUid;
    }

    public void setDefaultShopUid(String defaultShopUid) {
        this.defaultShopUid = defaultShopUid;
    }

    @Override
    public boolean equals(Object o) {
        // A shop with a null shopId equals no shop; instances of subclasses pass the instanceof
        // test as well.
        return o instanceof Shop && shopId != null && shopId.equals(((Shop) o).getShopId());
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equal shops share an id and therefore a hash, as HashSet and
        // HashMap need.
        return shopId == null ? 0 : shopId.hashCode();
    }

}
