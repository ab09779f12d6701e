/*
 * Resort figures: height range, open and total lifts, and open status.
 */
package com.zalvarex.android.Salomon.rest.dto;

public class ResortData {
    public int areaMaxHeight;
    public int areaMinHeight;
    public int elevatorsOpen;
    public int elevatorsTotal;
    public int resortOpen;
}
