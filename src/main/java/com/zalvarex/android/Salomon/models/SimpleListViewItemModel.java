/*
 * A list entry with a title, an action string and a type number, all fixed at construction. Its
 * selected flag is the only mutable part; setSelected changes it in place, so any list holding the
 * object sees the new state.
 */
package com.zalvarex.android.Salomon.models;

public class SimpleListViewItemModel {

    private final String title;
    private final String action;
    private final int type;
    private boolean selected;

    public SimpleListViewItemModel(String title, String action, int type, boolean selected) {
        this.title = title;
        this.action = action;
        this.type = type;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public int getType() {
        return type;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
