package com.zalvarex.android.Salomon.utils;

public class Conversion {
    /**
     * Convert Celsius to Fahrenheit
     */
    public static double celsiusToFahrenheit(double temp) {
        // 1.8 is 9/5; for example 100 °C gives 212 °F.
        return (temp * 1.8) + 32;
    }

    /**
     * Convert Fahrenheit to Celsius
     */
    public static double fahrenheitToCelsius(double temp) {
        return (temp - 32) / 1.8;
    }

    /**
     * Convert km/h to mph
     */
    public static double kmhToMph(double kmh) {
        // 1.609344 km is one mile.
        return kmh / 1.609344;
    }

    /**
     * Convert mph to km/h
     */
    public static double mphToKmh(double mph) {
        return mph * 1.609344;
    }

    /**
     * Convert centimers to inches
     */
    public static double centimersToInches(double centimers) {
        // 2.54 cm is one inch.
        return centimers / 2.54;
    }

    /**
     * Convert inches to centimers
     */
    public static double inchesToCentimers(double inches) {
        return inches * 2.54;
    }

    /**
     * Convert meters to feets
     */
    public static double metersToFeet(double meters) {
        // 3.2808 is rounded, so values near 1000 m are off by about a hundredth of a foot.
        return meters * 3.2808;
    }

    /**
     * Convert feets to meters
     */
    public static double feetToMeters(double feets) {
        return feets / 3.2808;
    }
}
