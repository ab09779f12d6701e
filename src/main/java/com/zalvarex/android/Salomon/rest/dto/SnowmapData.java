/*
 * Snow-map overlay string with its north, south, east and west bounds.
 */
package com.zalvarex.android.Salomon.rest.dto;

public class SnowmapData {
    public double north;
    public double south;
    public double east;
    public double west;
    public String overlay;
}
