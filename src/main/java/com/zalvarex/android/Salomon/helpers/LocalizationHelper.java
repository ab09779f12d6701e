/*
 * Looks up localized text through the application context and builds short relative-time labels
 * from server timestamps. Resource arrays are chosen by the stored measurement setting. "Ago"
 * phrases are ordered by the device language. _getCreationTime parses a timestamp and picks one
 * unit for the elapsed time, and getReplyCreationTime adds the "ago" word to that result. Weekday
 * names are resolved by building resource names such as "WeekDay3" at run time, and the shared
 * getters at the end of the class fetch every string.
 */
package com.zalvarex.android.Salomon.helpers;

import android.content.Context;
import android.content.res.Resources;

import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LocalizationHelper
{
    public static String getPowderAmountForIndex(int index)
    {
        // The metric array is the default and only a stored Imperial setting swaps it; index must
        // fall inside the chosen array or getStringArray throws ArrayIndexOutOfBoundsException.
        int array_id = R.array.PowderAmountMetric;

        if (UserDefaultsHelper.getMeasurement() == Measurement.Imperial)
            array_id = R.array.PowderAmountImperial;

        return getStringArray(array_id, index);
    }

    public static String getTimeAgoForTime(String time)
    {
        // French puts the "ago" word before the time, and every other language puts it after.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr"))
            return getString(R.string.TimeAgo) + " " + time;

        return time + " " + getString(R.string.TimeAgo);
    }

    public static String getReportCreationTime(String creation_date)
    {
        return _getCreationTime(creation_date);
    }

    public static String getReplyCreationTime(String creation_date)
    {
        String creation_time = _getCreationTime(creation_date);

        // An empty string means parsing failed, so the "ago" word is left off rather than returned
        // alone.
        if (!creation_time.equals(""))
            return getTimeAgoForTime(creation_time);

        return "";
    }

    public static String getSnowmapsPeriodForIndex(int index)
    {
        String period = null;

        // Only indexes -1 through 2 map to a string; any other index returns null.
        if (index == -1)
            period = getString(R.string.SnowmapsPeriodMinus1);
        else if (index == 0)
            period = getString(R.string.SnowmapsPeriod0);
        else if (index == 1)
            period = getString(R.string.SnowmapsPeriod1);
        else if (index == 2)
            period = getString(R.string.SnowmapsPeriod2);

        return period;
    }

    public static String getWeekDayForIndex(int index)
    {
        // If no string resource has the built name, getIdentifier returns 0 and getString then
        // throws Resources.NotFoundException.
        return getStringByName("WeekDay" + index);
    }

    public static String getWeekDayShortForIndex(int index)
    {
        return getStringByName("WeekDayShort" + index);
    }

    public static String getShortWeekDayForDaysAfterToday(int days)
    {
        // Reduces the offset to under a week, e.g. 9 becomes 2; a negative offset passes through
        // unchanged.
        while (days >= 7)
        {
            days -= 7;
        }

        int weekday_after = DateUtils.getWeekDayIndex() + days;

        // Wraps only sums above 7, e.g. weekday 6 plus 3 gives 9, which becomes 2; a sum of
        // exactly 7 stays 7.
        if (weekday_after > 7)
        {
            weekday_after = weekday_after % 7;
        }

        return getWeekDayShortForIndex(weekday_after);
    }

    public static String getStringByName(String name)
    {
        Context ctx = MainApplication.getContext();
        Resources resources = ctx.getResources();
        // getIdentifier returns 0 when nothing matches, which makes the next getString throw.
        int resourceId = resources.getIdentifier(name, "string", ctx.getPackageName());

        return resources.getString(resourceId);
    }

    private static String _getCreationTime(String creation_date)
    {
        String creation_time = "";

        try
        {
            Context context = MainApplication.getContext();

            // Locale.US keeps parsing independent of the device locale, and the text is read as
            // Europe/Amsterdam local time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));

            Date reportDate = dateFormat.parse(creation_date);
            Date nowDate = new Date();
            // Elapsed time is truncated to whole seconds, and each tier below uses integer
            // division, e.g. 5400 seconds falls in the hour tier as 5400 / 3600 = 1; a year counts
            // as 365 days.
            int seconds = (int) ((nowDate.getTime() - reportDate.getTime()) / 1000);

            // A timestamp later than now shows as 0 seconds rather than a negative value.
            if (seconds < 0)
            {
                seconds = 0;
            }

            // Secondes
            if (seconds < 60)
                creation_time = seconds + context.getString(R.string.TimeSecondsShort);

            // Minutes
            else if (seconds < 60 * 60)
                creation_time = seconds / 60 + context.getString(R.string.TimeMinutesShort);

            // Hours
            else if (seconds < 60 * 60 * 24)
                creation_time = seconds / (60 * 60) + context.getString(R.string.TimeHoursShort);

            // Days
            else if (seconds < 60 * 60 * 24 * 365)
                creation_time = seconds / (60 * 60 * 24) + context.getString(R.string.TimeDaysShort);

            // Years
            else
                creation_time = seconds / (60 * 60 * 24 * 365) + context.getString(R.string.TimeYearsShort);

        }
        catch (ParseException e)
        { }

        // Returns "" when the text cannot be parsed.
        return creation_time;
    }

    // Helpers

    public static String getString(int id,  Object... formatArgs)
    {
        Context context = MainApplication.getContext();
        // formatArgs fill the placeholders in the resource string.
        return context.getString(id, formatArgs);
    }

    public static String getStringArray(int id, int index)
    {
        Context context = MainApplication.getContext();
        String[] strings = context.getResources().getStringArray(id);

        // The index is not checked, so a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        return strings[index];
    }

    public static String getQuantityString(int id, int quantity, Object... formatArgs)
    {
        Context context = MainApplication.getContext();

        // The plural form is chosen from quantity by the current locale's rules, and formatArgs
        // fill that form's placeholders.
        return context.getResources().getQuantityString(id, quantity, formatArgs);
    }
}
