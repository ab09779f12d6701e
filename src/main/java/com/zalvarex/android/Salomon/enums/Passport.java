package com.zalvarex.android.Salomon.enums;

import android.graphics.Color;

import com.zalvarex.android.Salomon.R;

/**
 * Difficulty grades of a route's way down. The order is the index that the API's passportWaydown
 * carries.
 */
public enum Passport {
    GREEN(Color.rgb(46, 160, 67), R.string.PassportGreen),
    BLUE(Color.rgb(30, 100, 200), R.string.PassportBlue),
    RED(Color.rgb(210, 40, 40), R.string.PassportRed),
    BLACK(Color.rgb(20, 20, 20), R.string.PassportBlack);

    private final int color;
    private final int stringResId;

    Passport(int color, int stringResId) {
        this.color = color;
        this.stringResId = stringResId;
    }

    public int getColor() {
        return color;
    }

    /** The grade's colour, half transparent so the map shows through. */
    public int getColorForMap() {
        return Color.argb(128, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The map colour of a route that is not the selected one. */
    public int getDimmedColorForMap() {
        return Color.argb(48, Color.red(color), Color.green(color), Color.blue(color));
    }

    public int getStringResId() {
        return stringResId;
    }
}
