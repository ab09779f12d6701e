/*
 * Response wrapper whose single field holds the forecast periods.
 */
package com.zalvarex.android.Salomon.rest.dto;

import com.zalvarex.android.Salomon.models.ForecastPeriods;

public class ForecastPeriodsData {
    public ForecastPeriods forecastPeriods;
}
