/*
 * Shows a list of webcams parsed from a JSON array passed as the "data" string extra, with no
 * network request of its own. Each element becomes a ListViewItemModel whose row type is chosen
 * from its "type" field and whose dataProvider holds the raw JSON object, and WebcamsAdapter
 * renders these models. A missing or unparsable extra leaves the list without an adapter.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.adapters.WebcamsAdapter;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.ListViewItemModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebcamsActivity extends BaseActivity {

    // region overriding BaseActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webcams);
        setTitle(R.string.ResortWebcamsTitle);
        // Runs after setContentView because _populateList looks up the list view in the layout.
        _processData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.AREA_WEBCAMS_PAGEVIEW);
    }

    // endregion

    // region private methods

    private void _processData() {
        // When the extra is absent the list is left empty with no adapter set.
        String jsonString = getIntent().getStringExtra("data");

        if (jsonString != null) {
            try {
                JSONArray response = new JSONArray(jsonString);
                _populateList(response);
            } catch (JSONException e) {}
        }
    }

    private void _populateList(JSONArray responseList) {
        ArrayList<ListViewItemModel> webcamsList = new ArrayList<>();

        int webcamsListLength = responseList.length();
        for (int i = 0; i < webcamsListLength; i++) {
            try {
                // An element that is not an object or lacks an integer "type" is dropped alone;
                // the rest of the list is still built.
                JSONObject rowJSONData = responseList.getJSONObject(i);
                int webcamType = rowJSONData.getInt("type");

                ListViewItemModel rowData = new ListViewItemModel();
                // Any type other than 1 maps to a plain webcam row, so the adapter only ever sees
                // these two row types.
                if (webcamType == 1) {
                    rowData.type = WebcamsAdapter.TYPE_WEBCAM_FERATEL_ITEM;
                } else {
                    rowData.type = WebcamsAdapter.TYPE_WEBCAM_ITEM;
                }
                // The adapter gets the whole JSON object, so it decides which webcam fields to
                // read for each row type.
                rowData.dataProvider = rowJSONData;
                webcamsList.add(rowData);
            } catch (JSONException e) {}
        }

        WebcamsAdapter webcamsAdapter = new WebcamsAdapter(this, webcamsList);

        ListView webcamsListView = (ListView) findViewById(R.id.webcamsListView);
        webcamsListView.setAdapter(webcamsAdapter);
    }

    // endregion
}
