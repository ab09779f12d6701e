/*
 * Returns today's Calendar day of week in the default time zone, from 1 for Sunday through 7 for
 * Saturday.
 */
package com.zalvarex.android.Salomon.utils;

import java.util.Calendar;

public class DateUtils {

    public static int getWeekDayIndex() {

        final Calendar calendar = Calendar.getInstance();

        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
