package com.zalvarex.android.Salomon.helpers;

import android.graphics.Color;

import com.zalvarex.android.Salomon.R;

/**
 * Colours, glyphs and icons of the forecast screens. The glyphs are characters of the weather
 * icons font in assets/fonts.
 */
public class ForecastHelper {

    // Weather symbols 1 to 7: clear, partly cloudy, cloudy, rain, snow, thunder, fog.
    private static final String[] DAY_ICONS = {"\uf00d", "\uf002", "\uf013", "\uf019", "\uf01b", "\uf01e", "\uf014"};
    private static final String[] NIGHT_ICONS = {"\uf02e", "\uf086", "\uf013", "\uf019", "\uf01b", "\uf01e", "\uf014"};

    /**
     * The "period" query value of the forecast request for a stored snow-map period: the API takes
     * the period as the snow-map list names it.
     */
    public static int getPeriodParam(int forecastPeriod) {
        return forecastPeriod;
    }

    /** Bar colour for a snow expectation in centimetres: more snow, deeper blue. */
    public static int getExpectationColor(int expectation) {
        if (expectation <= 0) return Color.rgb(200, 200, 200);
        if (expectation < 10) return Color.rgb(150, 200, 240);
        if (expectation < 30) return Color.rgb(70, 140, 220);
        if (expectation < 50) return Color.rgb(30, 70, 180);
        return Color.rgb(110, 40, 170);
    }

    /** Text colour for a temperature in degrees Celsius: blue below freezing, orange above. */
    public static int getTemperatureColor(int temperature) {
        if (temperature < -10) return Color.rgb(30, 70, 180);
        if (temperature <= 0) return Color.rgb(50, 130, 210);
        if (temperature <= 10) return Color.rgb(230, 130, 30);
        return Color.rgb(210, 40, 40);
    }

    /** The arrow glyph that is turned to the wind direction. */
    public static String getWindIcon() {
        return "\uf058";
    }

    public static String getWeatherIcon(int weatherSymbol) {
        return icon(DAY_ICONS, weatherSymbol);
    }

    public static String getWeatherNightIcon(int weatherSymbol) {
        return icon(NIGHT_ICONS, weatherSymbol);
    }

    /** Location type 1 is a valley, any other a summit. */
    public static int getWeatherLocationTypeDrawableRes(int locationType) {
        return locationType == 1 ? R.drawable.weather_location_valley_icon : R.drawable.weather_location_summit_icon;
    }

    public static int getWeatherLocationTypeMarkerDrawableRes(int locationType) {
        return locationType == 1 ? R.drawable.weather_location_valley_marker : R.drawable.weather_location_summit_marker;
    }

    private static String icon(String[] icons, int weatherSymbol) {
        if (weatherSymbol < 1 || weatherSymbol > icons.length) return icons[2];
        return icons[weatherSymbol - 1];
    }
}
