/*
 * Shows a day-by-day weather forecast for one location. The caller supplies the location id, name
 * and elevation in the intent. onCreate starts an asynchronous request for that location under a
 * cancelable progress dialog. On success the forecast parts are grouped four to a day, their
 * largest snow value is found, and both go to a ForecastDaysAdapter titled with the elevation. A
 * failed request shows an error dialog unless the screen is already closing.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.adapters.ForecastDaysAdapter;
import com.zalvarex.android.Salomon.helpers.MeasurementHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.ForecastDayPart;
import com.zalvarex.android.Salomon.rest.RestClient;
import com.zalvarex.android.Salomon.rest.dto.ForecastDaysData;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForecastDaysActivity extends BaseActivity {

    private int mLocationId;
    private double mElevation;

    /**
     * parent is always ResortActivity whatever context opens this screen; locationId drives the
     * request, while elevation only feeds the list title.
     */
    public static Intent newIntent(Context context, int locationId, String locationName, double elevation) {
        Intent intent = new Intent(context, ForecastDaysActivity.class);
        intent.putExtra("parent", ResortActivity.class.getName());
        intent.putExtra("locationId", locationId);
        intent.putExtra("locationName", locationName);
        intent.putExtra("elevation", elevation);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast_days);

        Intent intent = getIntent();
        // Missing extras default to 0, so a location id of 0 is requested if the caller left it
        // out.
        mLocationId = intent.getIntExtra("locationId", 0);
        mElevation = intent.getDoubleExtra("elevation", 0);

        setTitle(intent.getStringExtra("locationName"));

        _loadData();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.FORECAST_WEATHER_LOCATION);
    }

    private void _loadData() {
        // The arguments make the dialog indeterminate and cancelable, so the back key cancels it.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusyLoading), true, true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling closes the screen, but the request is not stopped and its callback
                // can still run afterwards; this is why showErrorFeedback checks isFinishing.
                finish();
            }
        });

        RestClient.powderService().getWeatherLocationForecast(mLocationId, new Callback<ForecastDaysData>() {

            @Override
            public void success(ForecastDaysData forecastDaysData, Response response) {
                dismissProgressDialog();
                _populateList(forecastDaysData.list);
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                showErrorFeedback();
            }
        });
    }

    /**
     * Parts are grouped in fours: a new group opens at every index divisible by 4 except 0, so
     * index 4 starts the second group, and the last group ends with the list.
     */
    private void _populateList(List<ForecastDayPart> list) {
        // A null or empty list sets no adapter, so the screen stays blank and no error is shown.
        if (list != null && list.size() > 0) {
            // Holds the largest single snow value, not a sum; starting at 0 keeps it from going
            // below 0, and the adapter receives it as its scale.
            int snowTotal = 0;
            List<List<ForecastDayPart>> forecastDayList = new ArrayList<List<ForecastDayPart>>();
            List<ForecastDayPart> forecastDayPartList = new ArrayList<ForecastDayPart>();

            int length = list.size();
            // Example: 9 parts close groups at i = 4 and i = 8, and the final add closes the last
            // one, giving three days of 4, 4 and 1 parts.
            for (int i = 0; i < length; i++) {

                // Create array list for 4 items.
                if (i != 0 && i % 4 == 0) {
                    forecastDayList.add(forecastDayPartList);
                    forecastDayPartList = new ArrayList<ForecastDayPart>();
                }

                ForecastDayPart forecastDayPart = list.get(i);
                forecastDayPartList.add(forecastDayPart);
                snowTotal = Math.max(forecastDayPart.snow, snowTotal);
            }
            // The last group is closed by the end of the list.
            forecastDayList.add(forecastDayPartList);

            ForecastDaysAdapter adapter = new ForecastDaysAdapter(this, snowTotal);
            // The title is the localized prefix, a space, and the elevation formatted by
            // MeasurementHelper.
            String title = getString(R.string.ForecastDaysPrefix) + " " + MeasurementHelper.lengthFromMetersReadable(mElevation);
            adapter.addItems(forecastDayList, title);

            ListView listView = (ListView) findViewById(R.id.days_list_View);
            listView.setAdapter(adapter);
        }
    }

    private void showErrorFeedback() {
        // Skips the dialog once the screen is closing, for example after the user cancelled the
        // progress dialog.
        if (!isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.FeedbackErrorLoading);
            alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
            alertDialog.show();
        }
    }
}
