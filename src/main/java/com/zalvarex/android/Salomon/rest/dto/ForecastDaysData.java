/*
 * Response wrapper holding the day-part forecasts as one list.
 */
package com.zalvarex.android.Salomon.rest.dto;

import com.zalvarex.android.Salomon.models.ForecastDayPart;

import java.util.List;

public class ForecastDaysData {
    public List<ForecastDayPart> list;
}
