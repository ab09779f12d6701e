/*
 * Forecast periods, split into multiple-day and single-day lists.
 */
package com.zalvarex.android.Salomon.models;

import java.util.List;

public class ForecastPeriods {

    public List<ForecastPeriod> multipleDayList;
    public List<ForecastPeriod> singleDayList;
}
