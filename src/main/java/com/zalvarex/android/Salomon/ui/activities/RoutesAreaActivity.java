/*
 * Lists the routes of one area and shows them, together with the area's aerialways, on a map
 * fragment with info windows. onCreate reads the area id and name from a JSON string extra, and
 * setupView runs before loadData so that _populateList finds the list view when the response
 * arrives. A successful response feeds both the map (_displayData) and the list (_populateList).
 * Tapping a row opens RouteActivity through newIntent and passes the whole route array, which
 * RouteActivity uses to draw the other routes dimmed.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.adapters.RoutesAreaAdapter;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.ui.fragments.RoutesMapFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutesAreaActivity extends BaseActivity {

    // region fields
    private JSONArray _routes;

    /**
     * Rebuilt on every successful load; the click listener reads rows from it by position.
     */
    private RoutesAreaAdapter _routesAdapter;

    private ListView _routesListView;

    private RoutesMapFragment mRoutesMapFragment;

    private int mAreaId;

    // endregion

    // region overriding BaseActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_routes_area);

         mRoutesMapFragment = new RoutesMapFragment();
        // Unlike the single-route screen, this map shows info windows for its routes.
        mRoutesMapFragment.showInfoWindows(true);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.google_maps_holder, mRoutesMapFragment).commit();

        try {
            // The extra is a JSON string holding "areaId" and "areaName"; if either key is
            // missing, the title, view setup and loading are all skipped.
            String data = getIntent().getStringExtra("data");

            JSONObject localData = new JSONObject(data);
            mAreaId = localData.getInt("areaId");
            setTitle(localData.getString("areaName"));
            setupView();
            loadData();
        } catch (JSONException e) { }

    }

    @Override
    public void onStart() {
        super.onStart();

        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.ROUTES_AREA_VIEW);
    }

    // endregion

    // region private methods

    private void setupView() {
        _routesListView = (ListView) findViewById(R.id.routesListView);
        // Turns off the scrolling cache, a ListView drawing option.
        _routesListView.setScrollingCacheEnabled(false);
    }

    private void loadData() {
        // Same flow as the single-route screen: a cancelable dialog, cancelling any earlier
        // request, then a "routes" request whose single parameter is the area id.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.FeedbackBusyLoading), true, true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                _apiLoadTask.cancel(true);
                _apiLoadTask.setListener(null);
                _apiLoadTask = null;
            }
        });

        ArrayList<String> paramsList = new ArrayList<>();
        paramsList.add(String.valueOf(mAreaId));

        if (_apiLoadTask != null) {
            _apiLoadTask.cancel(true);
            _apiLoadTask = null;
        }
        _apiLoadTask = APILoadHelper.apiLoadTask("routes", "GET", paramsList, null);
        _apiLoadTask.setListener(this);
        _apiLoadTask.execute();
    }

    /**
     * Aerialways are added first, so a missing "aerialways" array also skips the routes and the
     * zoom; showMap runs either way.
     */
    private void _displayData(JSONObject jsonObject) {
        try {
            mRoutesMapFragment.addAerialways(jsonObject.getJSONArray("aerialways"));
            mRoutesMapFragment.addRoutes(jsonObject.getJSONArray("routes"));
            mRoutesMapFragment.zoomToBounds(5);
        } catch (JSONException e) {}

        mRoutesMapFragment.showMap();
    }

    private void _populateList(JSONArray jsonArray) {
        // Kept so that the whole area list can be handed to RouteActivity when a row is tapped.
        _routes = jsonArray;
        _routesAdapter = new RoutesAreaAdapter(this, jsonArray);

        // The adapter is attached only when setupView has already found the list view.
        if (_routesListView != null) {
            _routesListView = (ListView) findViewById(R.id.routesListView);
            _routesListView.setAdapter(_routesAdapter);
            _routesListView.setOnItemClickListener(onItemClickListener);
        }
    }

    // endregion

    // region private methods

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                JSONObject jsonObject = _routesAdapter.getItem(position);
                // newIntent stores _routes statically for RouteActivity; the "parent" extra names
                // this class as the screen to return to. A row missing "routeId" or "name" is only
                // logged and nothing opens.
                Intent intent = RouteActivity.newIntent(RoutesAreaActivity.this, jsonObject.getInt("routeId"), jsonObject.getString("name"), _routes);
                intent.putExtra("parent", RoutesAreaActivity.class.getName());
                startRouteActivity(intent);
            } catch (JSONException exception) {
                Log.i("info", "exception: " + exception.toString());
            }
        }
    };

    private void startRouteActivity(Intent intent) {
        startActivity(intent);
    }

    // endregion

    // region overriding APILoadTask.Listener

    @Override
    public void onApiLoadComplete(APILoadTask task, JSONObject jsonObject) {
        super.onApiLoadComplete(task, jsonObject);

        try {
            // Both "response" and "routes" must be present; if either is missing, neither the map
            // nor the list is updated and the error alert is shown.
            JSONObject response = jsonObject.getJSONObject("response");
            JSONArray routes = response.getJSONArray("routes");
            _displayData(response);
            _populateList(routes);
        } catch (JSONException e) {
            onApiLoadError(task);
        }
    }

    @Override
    public void onApiLoadError(APILoadTask task) {
        super.onApiLoadError(task);

        // Shown both for request failures and, through onApiLoadComplete, for responses missing
        // "response" or "routes".
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.FeedbackSharingFacebookFail);
        alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton,  null);
        alertDialog.show();
    }

    // endregion
}
