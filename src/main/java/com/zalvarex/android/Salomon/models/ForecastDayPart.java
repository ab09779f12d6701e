/*
 * One part of a forecast day: temperature, weather symbol, wind and snow.
 */
package com.zalvarex.android.Salomon.models;

public class ForecastDayPart {

    public int temperature;
    public int windWarning;
    public int weatherSymbol;
    public int windDirectionDegrees;
    public int snow;
    public int windSpeed;
}
