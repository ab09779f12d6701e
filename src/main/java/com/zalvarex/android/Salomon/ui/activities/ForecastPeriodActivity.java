/*
 * Shows one forecast period and its ranked resorts. The period arrives as a JSON string in the
 * dataProvider extra. onCreate parses that string, takes the period number for the title and
 * builds a list: one header row holding the whole period object, then a section of resort rows
 * from powRankTop. A tap on a row reads the area keys from that row's JSON and looks up an
 * AreaModel in the database. When one is found, it opens ResortActivity. JSON errors are swallowed
 * at each step, so a failure only leaves parts of the screen empty or makes a tap do nothing.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.adapters.ForecastPeriodAdapter;
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.managers.DatabaseManager;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.models.ListViewItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastPeriodActivity extends BaseActivity {

    private int _period;
    private JSONObject _forecastPeriod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forecast_period);

        // Any parse failure skips both the title and the list; _period then stays 0, and onStart
        // adds that 0 to the pageview name.
        try {
            String dataProvider = getIntent().getStringExtra("dataProvider");
            _forecastPeriod = new JSONObject(dataProvider);
            _period = _forecastPeriod.getInt("period");

            // The period is 1-based: period 1 selects array entry 0.
            setTitle(LocalizationHelper.getStringArray(R.array.ForecastPeriod, _period - 1));

            _populateList();
        } catch (JSONException e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreate, so _period is already parsed or left at 0 by this point.
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.FORECAST_PERIOD_PAGEVIEW + _period);
    }

    private void _populateList() {
        ForecastPeriodAdapter forecastPeriodAdapter = new ForecastPeriodAdapter(this);

        ListViewItemModel listViewItemModel = new ListViewItemModel();
        listViewItemModel.dataProvider = _forecastPeriod;
        // The period header row holds the whole object; each resort row holds one resort.
        listViewItemModel.type = ForecastPeriodAdapter.TYPE_FORECAST_PERIOD_ITEM;

        // The header row is added first, so it sits at the top even when the ranking below fails.
        forecastPeriodAdapter.add(listViewItemModel);

        // Powrank
        try {
            // If the array is missing or any element is not an object, the exception skips
            // addItems, so no resort rows at all are added; the header row and the list still
            // appear.
            JSONArray resortItems = _forecastPeriod.getJSONArray("powRankTop");

            ArrayList<ListViewItemModel> tempItems = new ArrayList<>();
            for (int i = 0, length = resortItems.length(); i < length; i++) {
                JSONObject resortItem = resortItems.getJSONObject(i);

                listViewItemModel = new ListViewItemModel();
                listViewItemModel.dataProvider = resortItem;
                listViewItemModel.type = ForecastPeriodAdapter.TYPE_FORECAST_RESORT_ITEM;

                tempItems.add(listViewItemModel);
            }

            // All resort rows are added together under one section title.
            forecastPeriodAdapter.addItems(tempItems, getString(R.string.PowrankSectionTitle));
        } catch (JSONException e) {

        }

        ListView forecastPeriodListView = (ListView) findViewById(R.id.forecastPeriodListView);
        forecastPeriodListView.setAdapter(forecastPeriodAdapter);
        forecastPeriodListView.setOnItemClickListener(_itemClickListener);
    }

    private AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            ListViewItemModel model = (ListViewItemModel) adapterView.getItemAtPosition(i);
            _startResortActivity(model);
        }
    };

    private void _startResortActivity(ListViewItemModel item) {
        try {
            JSONObject dataProvider = item.dataProvider;

            // All three keys are required; on the header row, whose object is the whole period, a
            // missing key throws and the tap does nothing.
            int areaId = dataProvider.getInt("areaId");
            String areaName = dataProvider.getString("areaName");
            int areaType = dataProvider.getInt("areaType");
            AreaModel areaModel = DatabaseManager.getSharedInstance().getAreaModel(areaId, areaName, areaType);

            // When no stored area matches these values, the tap does nothing.
            if (areaModel != null) {
                Intent intent = new Intent(this, ResortActivity.class);
                intent.putExtra("areaModel", areaModel);
                intent.putExtra("parent", ForecastPeriodActivity.class.getName());
                startActivity(intent);
            }
        } catch (JSONException e) {

        }
    }
}
