/*
 * Settings screen that lists every Measurement value and stores the tapped one as the user's unit
 * setting. It reuses the regions layout and its list view. The list is redrawn after each save so
 * the adapter can show the new setting, and a page view is tracked on each start.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.adapters.MeasurementAdapter;
import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;

import java.util.Arrays;

public class MeasurementActivity extends BaseActivity {

    private MeasurementAdapter mMeasurementAdapter;

    /**
     * The list is built from Measurement.values() in order, so a row position maps straight to the
     * enum constant at that index.
     */
    private AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Measurement measurement = mMeasurementAdapter.getItem(position);
            saveSetting(measurement);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regions);
        setTitle(R.string.SettingsMeasurementTitle);
        showReportButton = false;

        populateList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.SETTINGS_MEASUREMENT_PAGEVIEW);
    }

    private void populateList() {
        mMeasurementAdapter = new MeasurementAdapter(this, Arrays.asList(Measurement.values()));
        ListView listView = (ListView) findViewById(R.id.regionsListView);
        listView.setAdapter(mMeasurementAdapter);
        listView.setOnItemClickListener(_itemClickListener);
    }

    /**
     * The value is saved only on the device, with no server call. Redrawing lets every row recheck
     * which unit is now stored.
     */
    private void saveSetting(Measurement measurement) {
        UserDefaultsHelper.setMeasurement(measurement);
        mMeasurementAdapter.notifyDataSetChanged();
    }
}
