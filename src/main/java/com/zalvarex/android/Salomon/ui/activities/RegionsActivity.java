/*
 * Settings screen for choosing the main region among the four names in the MainRegion array. A tap
 * records the row index, shows a progress dialog and posts the region to the mainregions endpoint.
 * Only a successful response stores the index on the device and moves the selection mark. A
 * failure shows an alert unless the screen is closing, and cancelling the progress dialog closes
 * the screen.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.adapters.RegionsAdapter;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.helpers.LocalizationHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.RegionModel;
import com.zalvarex.android.Salomon.tasks.APILoadTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RegionsActivity extends BaseActivity {

    private List<RegionModel> _listItems;
    private RegionsAdapter _regionsAdapter;
    /**
     * Row index, 0 to 3, of the last tap. It is kept until the server answers, because the success
     * callback applies it then.
     */
    private int _newMainRegion;

    private AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            _newMainRegion = position;
            _sendData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regions);
        setTitle(R.string.SettingsRegionsTitle);
        showReportButton = false;

        _populateList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.SETTINGS_REGIONS_PAGEVIEW);
    }

    private void _populateList() {
        // The four rows are built by hand with ids 0 to 3, and the row matching the stored region
        // is marked. A stored 2, for example, marks the third row. The array needs at least four
        // entries.
        int mainRegion = UserDefaultsHelper.getMainRegion();

        RegionModel regionModel1 = new RegionModel(0, LocalizationHelper.getStringArray(R.array.MainRegion, 0), mainRegion == 0);
        RegionModel regionModel2 = new RegionModel(1, LocalizationHelper.getStringArray(R.array.MainRegion, 1), mainRegion == 1);
        RegionModel regionModel3 = new RegionModel(2, LocalizationHelper.getStringArray(R.array.MainRegion, 2), mainRegion == 2);
        RegionModel regionModel4 = new RegionModel(3, LocalizationHelper.getStringArray(R.array.MainRegion, 3), mainRegion == 3);

        _listItems = Arrays.asList(regionModel1, regionModel2, regionModel3, regionModel4);

        _regionsAdapter = new RegionsAdapter(this, _listItems);
        ListView regionsListView = (ListView) findViewById(R.id.regionsListView);
        regionsListView.setAdapter(_regionsAdapter);
        regionsListView.setOnItemClickListener(_itemClickListener);
    }

    private void _sendData() {
        // Closes any dialog left from an earlier tap so two taps in a row don't stack dialogs.
        dismissProgressDialog();

        // The dialog is indeterminate and cancellable. Cancelling it finishes the activity.
        mProgressDialog = ProgressDialog.show(this, "", getString(R.string.FeedbackBusySending), true, true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        HashMap<String, String> paramsIndex = new HashMap<String, String>();
        // The server ids start at 1, so row 0 is sent as "1" and row 3 as "4".
        paramsIndex.put("mainRegionId", String.valueOf(_newMainRegion + 1));

        _apiLoadTask = APILoadHelper.apiLoadTask("mainregions", "POST", null, paramsIndex);
        _apiLoadTask.setListener(this);
        _apiLoadTask.execute();
    }

    /**
     * Stores the chosen index, then sets each row's flag so that only the chosen row stays
     * selected.
     */
    private void _updateMainRegion() {
        int mainRegion = _newMainRegion;
        UserDefaultsHelper.setMainRegion(mainRegion);

        int length = _listItems.size();
        for (int i = 0; i < length; i++) {
            RegionModel regionModel = _regionsAdapter.getItem(i);
            regionModel.setSelected(i == mainRegion);
        }

        _regionsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onApiLoadComplete(APILoadTask apiLoadTask, JSONObject response) {
        super.onApiLoadComplete(apiLoadTask, response);
        _updateMainRegion();
    }

    @Override
    public void onApiLoadError(APILoadTask apiLoadTask) {
        super.onApiLoadError(apiLoadTask);
        // Skipped when the dialog was cancelled and the screen is closing.
        if (isFinishing()) {
            return;
        }

        // The alert only informs the user. The list and the stored region keep their previous
        // state.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.FeedbackMainRegionSendFail);
        alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
        alertDialog.show();
    }
}
