package cn.solritec.shopmanager.model;

/**
 * The shop, or all shops (manageAll 1), that a user manages now; hasMore is 1 for a user of several shops.
 */
public class DefaultShop {
    private String uid;
    private String name;
    private Shop shop;
    private int hasMore;
    private int manageAll;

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

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public int getManageAll() {
        return manageAll;
    }

    public void setManageAll(int manageAll) {
        this.manageAll = manageAll;
    }
}
