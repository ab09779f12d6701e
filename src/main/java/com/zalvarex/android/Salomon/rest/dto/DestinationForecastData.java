/*
 * Response wrapper whose single field holds the destination forecast.
 */
package com.zalvarex.android.Salomon.rest.dto;

import com.zalvarex.android.Salomon.models.DestinationForecast;

public class DestinationForecastData {
    public DestinationForecast destinationForecast;
}
