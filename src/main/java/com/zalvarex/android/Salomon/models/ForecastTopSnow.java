/*
 * One destination in a top-snow list: name, flag, snow and id.
 */
package com.zalvarex.android.Salomon.models;

public class ForecastTopSnow {

    public String flag;
    public String name;
    public int snow;
    public int destinationId;
}
