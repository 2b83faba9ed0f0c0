package com.weldaza.fma.model.views;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the My Account list: its kind and the object it shows.
 */
public class MyAccountItem<T> {

    /**
     * The ordinals are used as list view types.
     */
    public enum MyAccountType {
        ClientInfo, BalanceInfo, AccountService
    }

    private T data;
    private MyAccountType type;

    /**
     * Wraps each object in a row of the given kind.
     */
    public static <T> List<MyAccountItem<?>> createList(List<T> data, MyAccountType type) {
        List<MyAccountItem<?>> items = new ArrayList<>();
        if (data != null) {
            for (T value : data) {
                MyAccountItem<T> item = new MyAccountItem<>();
                item.setData(value);
                item.setType(type);
                items.add(item);
            }
        }
        return items;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public MyAccountType getType() {
        return type;
    }

    public void setType(MyAccountType type) {
        this.type = type;
    }
}
