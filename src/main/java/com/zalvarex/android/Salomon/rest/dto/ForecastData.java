/*
 * Response wrapper whose single field holds the forecast.
 */
package com.zalvarex.android.Salomon.rest.dto;

import com.zalvarex.android.Salomon.models.Forecast;

public class ForecastData {
    public Forecast forecast;
}
