/*
 * Converts metric source values into the user's measurement system. Each method re-reads
 * UserDefaultsHelper.getMeasurement on every call, so a change of setting takes effect
 * immediately. The conversion itself is delegated to Conversion. The "Readable" variants cast to
 * int, which truncates toward zero, and then append a unit suffix. The plain variants return the
 * unrounded double.
 */
package com.zalvarex.android.Salomon.helpers;

import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.utils.Conversion;

public class MeasurementHelper
{
    public static String temperatureFromCelsiusReadable(double celsius)
    {
        String data;

        if (UserDefaultsHelper.getMeasurement() == Measurement.Metric)
            data = (int) celsius + "°C";
        else
        {
            // The conversion happens before truncation, so the Fahrenheit figure is cut from the
            // exact converted value.
            double fahrenheit = Conversion.celsiusToFahrenheit(celsius);
            data =  (int) fahrenheit + "°F";
        }

        return data;
    }

    public static String speedFromKilometersPerHourReadable(double kmh)
    {
        String data;

        if (UserDefaultsHelper.getMeasurement() == Measurement.Metric)
            data = (int) kmh + "km/h";
        else
        {
            double mph = Conversion.kmhToMph(kmh);
            data = (int) mph + "mph";
        }

        return data;
    }

    public static String lengthFromCentimersReadable(double cm)
    {
        String data;

        if (UserDefaultsHelper.getMeasurement() == Measurement.Metric)
            data = (int) cm + "cm";
        else
        {
            double inch = Conversion.centimersToInches(cm);
            data = (int) inch + "in";
        }

        return data;
    }

    public static String lengthFromMetersReadable(double m)
    {
        String data;

        if (UserDefaultsHelper.getMeasurement() == Measurement.Metric)
            data = (int) m + "m";
        else
        {
            double feet = Conversion.metersToFeet(m);
            data = (int) feet + "ft";
        }

        return data;
    }

    /**
     * No truncation happens here, so callers can do arithmetic or apply their own formatting.
     */
    public static double temperatureFromCelsius(double celsius)
    {
        if (UserDefaultsHelper.getMeasurement() == Measurement.Metric)
            return celsius;

        return Conversion.celsiusToFahrenheit(celsius);
    }

    public static double speedFromKilometersPerHour(double kmh)
    {
        if (UserDefaultsHelper.getMeasurement() == Measurement.Metric)
            return kmh;

        return Conversion.kmhToMph(kmh);
    }

    public static double lengthFromCentimers(double cm)
    {
        if (UserDefaultsHelper.getMeasurement() == Measurement.Metric)
            return cm;

        return Conversion.centimersToInches(cm);
    }

    public static double lengthFromMeters(double m)
    {
        if (UserDefaultsHelper.getMeasurement() == Measurement.Metric)
            return m;

        return Conversion.metersToFeet(m);
    }
}
