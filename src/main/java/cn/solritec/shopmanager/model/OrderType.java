package cn.solritec.shopmanager.model;

import java.util.ArrayList;

/**
 * An order type with the states an order of it can have: c is its Chinese name, e its key.
 */
public class OrderType {
    private String c;
    private String e;
    private ArrayList<OrderStatus> status;

    public OrderType() {
    }

    public OrderType(String c, String e) {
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

    public ArrayList<OrderStatus> getStatus() {
        return status;
    }

    public void setStatus(ArrayList<OrderStatus> status) {
        this.status = status;
    }
}
