/*
 * A forecast: snow-map overlay, powder alert and the top-snow destinations.
 */
package com.zalvarex.android.Salomon.models;

import com.zalvarex.android.Salomon.rest.dto.SnowmapData;

import java.util.List;

public class Forecast {

    public SnowmapData snowmapData;
    public PowderAlert powderAlert;
    public List<ForecastTopSnow> forecastTopSnowList;
}
