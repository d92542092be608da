package cn.solritec.shopmanager.model;

/**
 * An order state: c is its Chinese name, e the key the server filters by.
 */
public class OrderStatus {
    private String c;
    private String e;

    public OrderStatus() {
    }

    public OrderStatus(String c, String e) {
        this.c = c;
        this.e = e;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }
}
