/*
 * The user's chosen area and route, by id and name, with type; Serializable.
 */
package com.zalvarex.android.Salomon.models;

import java.io.Serializable;

public class UserLocation implements Serializable {

    public int areaId;
    public String areaName;
    public int routeId;
    public String routeName;
    public int type;
}
