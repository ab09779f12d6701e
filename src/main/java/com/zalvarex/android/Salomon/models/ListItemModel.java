/*
 * Pairs a view type number with one item of any kind; both are fixed at construction, for list
 * rows of several kinds.
 */
package com.zalvarex.android.Salomon.models;

public class ListItemModel<T> {

    private final int type;
    private final T data;

    public ListItemModel(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
