package com.zalvarex.android.Salomon.enums;

import com.zalvarex.android.Salomon.R;

/**
 * The unit systems the user can choose. The ordinal is what UserDefaultsHelper stores.
 */
public enum Measurement {
    Metric(R.string.MeasurementMetric),
    Imperial(R.string.MeasurementImperial);

    private final int titleResId;

    Measurement(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
