/*
 * A destination's forecast: resort figures, snow-map overlay bounds and its weather locations.
 */
package com.zalvarex.android.Salomon.models;

import com.zalvarex.android.Salomon.rest.dto.ResortData;
import com.zalvarex.android.Salomon.rest.dto.SnowmapData;

import java.util.List;

public class DestinationForecast {

    public ResortData resortData;
    public SnowmapData snowmapData;
    public List<WeatherLocation> weatherLocations;
}
