/*
 * A weather point with coordinates and elevation; ForecastHelper draws locationType 1 as a valley.
 */
package com.zalvarex.android.Salomon.models;

public class WeatherLocation {

    public int locationId;
    public int locationType;
    public String name;
    public int elevation;
    public int freshSnow;
    public double latitude;
    public double longitude;
}
