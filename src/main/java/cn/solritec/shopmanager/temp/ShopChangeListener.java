/*
 * Callback contract for code that rebuilds its shop data when initShops is called.
 */
package cn.solritec.shopmanager.temp;

public interface ShopChangeListener {
    void initShops();
}
