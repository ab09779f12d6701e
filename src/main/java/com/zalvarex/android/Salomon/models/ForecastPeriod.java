/*
 * A forecast period, with its number and a thumbnail string.
 */
package com.zalvarex.android.Salomon.models;

public class ForecastPeriod {

    public int period;
    public String thumb;
}
