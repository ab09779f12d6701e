/*
 * A mutable list row holding a type number, an area and JSON data; the two-argument constructor
 * leaves dataProvider null.
 */
package com.zalvarex.android.Salomon.models;

import org.json.JSONObject;

public class ListViewItemModel {

    public int type;
    public AreaModel areaModel;
    public JSONObject dataProvider;

    public ListViewItemModel() {
    }

    public ListViewItemModel(int type, AreaModel areaModel) {
        this.type = type;
        this.areaModel = areaModel;
    }
}
