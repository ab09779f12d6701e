/*
 * A named region with an id and a selection flag. The name and id are fixed at construction, while
 * setSelected changes the flag in place, so any list holding the object sees the new state.
 */
package com.zalvarex.android.Salomon.models;

public class RegionModel {

    private final int id;
    private final String regionName;
    private boolean selected;

    public RegionModel(int id, String regionName, boolean selected) {
        this.id = id;
        this.regionName = regionName;
        this.selected = selected;
    }

    public String getRegionName() {
        return regionName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
