/*
 * Holds two lists, one of OrderStatus entries and one of OrderType entries, with plain accessors.
 * Neither list is created here, so both remain null until set.
 */
package cn.solritec.shopmanager.model;

import java.util.ArrayList;

public class OrderTypes {
    private ArrayList<OrderStatus> status;
    private ArrayList<OrderType> type;

    public ArrayList<OrderStatus> getStatus() {
        return status;
    }

    public void setStatus(ArrayList<OrderStatus> status) {
        this.status = status;
    }

    public ArrayList<OrderType> getType() {
        return type;
    }

    public void setType(ArrayList<OrderType> type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "OrderTypes [status=" + status + ", type=" + type + "]";
    }

}
