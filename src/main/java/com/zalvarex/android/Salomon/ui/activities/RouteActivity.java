/*
 * Shows one route in detail. It fetches the route from the API by its id, then draws it on a map
 * fragment next to the area's other routes, plots its elevation profile and fills in the
 * exposition, passport, steepness, vertical drop, terrain and reports views. The other routes come
 * from a static list that newIntent stores, not from the intent extras. onCreate hides the content
 * views and calls loadData; onApiLoadComplete passes the "response" object to _displayData, which
 * shows the scroll view and reports button only after the last field has been read.
 */
package com.zalvarex.android.Salomon.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.zalvarex.android.Salomon.R;
import com.zalvarex.android.Salomon.abstracts.BaseActivity;
import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.enums.TerrainType;
import com.zalvarex.android.Salomon.helpers.APILoadHelper;
import com.zalvarex.android.Salomon.helpers.MeasurementHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.models.Exposition;
import com.zalvarex.android.Salomon.tasks.APILoadTask;
import com.zalvarex.android.Salomon.ui.fragments.ReportsFragment;
import com.zalvarex.android.Salomon.ui.fragments.RoutesMapFragment;
import com.zalvarex.android.Salomon.ui.views.ExpositionView;
import com.zalvarex.android.Salomon.ui.views.PassportView;
import com.zalvarex.android.Salomon.ui.views.TerrainView;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteActivity extends BaseActivity {
    private RoutesMapFragment mRoutesMapFragment;
    private View mElevationChartHolder;
    private XYPlot mElevationPlot;
    /**
     * Route id from the intent, 0 when the extra is absent; it is the only API parameter in
     * loadData and is also forwarded to the reports screen.
     */
    private int mRouteId;
    private ScrollView mScrollView;
    private Button mReportsButton;

// region constants

    public static final String INTENT_EXTRA_ROUTE_ID = "routeId";
    public static final String INTENT_EXTRA_ROUTE_NAME = "routeName";

// endregion

// region fields
    private static JSONArray mRouteList;

// endregion

public static Intent newIntent(Context context, int routeId, String routeName, JSONArray routeList) {
    // Id and name travel as extras, but the area's route list is put in a static field. That field
    // is shared by every instance and holds whatever the latest call stored, and _displayData
    // reads it to draw the other routes dimmed.
    Intent intent = new Intent(context, RouteActivity.class);
    intent.putExtra(INTENT_EXTRA_ROUTE_ID, routeId);
    intent.putExtra(INTENT_EXTRA_ROUTE_NAME, routeName);
    mRouteList = routeList;
    return intent;
}

// region overriding BaseActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        mRoutesMapFragment = new RoutesMapFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.google_maps_holder, mRoutesMapFragment).commit();

        mReportsButton = (Button) findViewById(R.id.reports_button);
        // Invisible rather than gone, so the layout keeps its space; _displayData reveals it only
        // after the report count has been set.
        mReportsButton.setVisibility(View.INVISIBLE);

        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        // Stays gone until _displayData has read every field, so a response that fails part way
        // leaves the details hidden.
        mScrollView.setVisibility(View.GONE);

        mElevationChartHolder = findViewById(R.id.elevation_chart_holder);
        mElevationPlot = (XYPlot) findViewById(R.id.elevation_chart);

        // Only the vertical axis gets a title; the domain widget and label paint are removed
        // because the x values are just sample indexes.
        mElevationPlot.setDomainLabelWidget(null);
        // The axis title follows the user's unit setting, matching the MeasurementHelper
        // conversions applied later to the plotted values.
        if (UserDefaultsHelper.getMeasurement() == Measurement.Metric) {
            mElevationPlot.setRangeLabel(getString(R.string.RouteChartAxisMetricTitleY));
        } else {
            mElevationPlot.setRangeLabel(getString(R.string.RouteChartAxisImperialTitleY));
        }

        mElevationPlot.getGraphWidget().setDomainLabelPaint(null);

        if (getIntent() != null) {
            // Defaults to 0 when the extra is absent, and that 0 is still sent to the API.
            mRouteId = getIntent().getIntExtra(INTENT_EXTRA_ROUTE_ID, 0);
            String routeName = getIntent().getStringExtra(INTENT_EXTRA_ROUTE_NAME);

            final int routeId = mRouteId; // store it into a final variable so we can access it from the listener
            // Opens the reports list through FragmentLoaderActivity, passing the fragment class to
            // load, the parent activity for navigation, a localized title and the route id.
            mReportsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RouteActivity.this, FragmentLoaderActivity.class);
                    intent.putExtra("parent", RouteActivity.class.getName());
                    intent.putExtra("fragment", ReportsFragment.class.getName());
                    intent.putExtra("title", RouteActivity.this.getResources().getString(R.string.IndexTabBarReports));
                    intent.putExtra("routeId", routeId);
                    RouteActivity.this.startActivity(intent);
                }
            });

            setTitle(routeName);

            // load the data
            loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.ROUTE_VIEW);
    }

// endregion

// region private methods

    private void loadData() {
        // Cancelable progress dialog held in the inherited mProgressDialog field; cancelling it
        // stops the request and detaches this listener, so a late result is not delivered here.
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
        paramsList.add(String.valueOf(mRouteId));

        // Cancels any request still running before starting a new one, so only the latest request
        // reports back through the inherited _apiLoadTask field.
        if (_apiLoadTask != null) {
            _apiLoadTask.cancel(true);
            _apiLoadTask = null;
        }

        // The single parameter is the route id; results arrive in onApiLoadComplete or
        // onApiLoadError because this activity is set as the listener.
        _apiLoadTask = APILoadHelper.apiLoadTask("routes/route", "GET", paramsList, null);
        _apiLoadTask.setListener(this);
        _apiLoadTask.execute();
    }

    /**
     * Converts density-independent pixels to screen pixels for the current display; for example,
     * 170 dp at a density of 2.0 gives 340 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Fills every view from one route object. A JSONException from any required key ends the
     * method at that point, so views after it stay unset and the scroll view and reports button
     * stay hidden.
     */
    private void _displayData(JSONObject jsonObject) {
        try {
            mRoutesMapFragment.addRoute(jsonObject);

            // Every other route in the stored list is drawn dimmed for context; an entry whose
            // routeId matches the shown route is skipped so it is not drawn twice, and malformed
            // entries are ignored one by one.
            if (mRouteList != null) {
                int routeListLength = mRouteList.length();
                for (int i = 0; i < routeListLength; i++) {
                    try {
                        JSONObject nextRouteJsonObject = mRouteList.getJSONObject(i);
                        if (nextRouteJsonObject.getInt("routeId") != jsonObject.getInt("routeId")) {
                            mRoutesMapFragment.addRouteDimmed(nextRouteJsonObject);
                        }
                    } catch (JSONException e) {}
                }
            }

            mRoutesMapFragment.zoomToBounds(75);
            mRoutesMapFragment.showMap();

            // The chart needs the elevation samples plus both altitudes. If any of these is
            // missing the whole chart holder is hidden; if they are present but not positive, the
            // holder stays visible with no series.
            if (jsonObject.has("routeElevation") && !jsonObject.isNull("routeElevation") && jsonObject.has("altitudeEnd") && jsonObject.has("altitudeStart")) {
                JSONArray elevationJSONArray = jsonObject.getJSONArray("routeElevation");

                if (elevationJSONArray != null) {
                    int maxAltitude = jsonObject.getInt("altitudeEnd");
                    int minAltitude = jsonObject.getInt("altitudeStart");
                    // Rounds the altitudes outward to whole hundreds after unit conversion. With a
                    // conversion that leaves meters unchanged, a start of 2345 becomes 2345 - 45 +
                    // 100 = 2400 and an end of 1234 becomes 1234 - 34 = 1200. A start already on a
                    // hundred still moves up: 2300 becomes 2400.
                    if (maxAltitude > 0 && minAltitude > 0) {
                        minAltitude = (int) MeasurementHelper.lengthFromMeters(minAltitude);
                        maxAltitude = (int) MeasurementHelper.lengthFromMeters(maxAltitude);
                        minAltitude = minAltitude - (minAltitude % 100) + 100;
                        maxAltitude = maxAltitude - (maxAltitude % 100);

                        int elevationJSONArrayLength = elevationJSONArray.length();
                        List<Number> elevationNumbers = new ArrayList<>();
                        for (int i = 0; i < elevationJSONArrayLength; i++) {
                            JSONObject elevationLineJSONObject = elevationJSONArray.getJSONObject(i);
                            double elevation = elevationLineJSONObject.getDouble("elevation");
                            // Each sample uses the same conversion as the bounds, so the series
                            // and the fixed range share one unit.
                            double elevationConverted = MeasurementHelper.lengthFromMeters(elevation);
                            elevationNumbers.add(elevationConverted);
                        }

                        // Y values only, so each sample's x coordinate is its index in the array
                        // and the points are evenly spaced along the route.
                        XYSeries elevationSeries = new SimpleXYSeries(
                                elevationNumbers,
                                SimpleXYSeries.ArrayFormat.Y_VALS_ONLY,
                                "Series1");

                        LineAndPointFormatter elevationFormat = new LineAndPointFormatter();
                        elevationFormat.setPointLabelFormatter(new PointLabelFormatter());
                        elevationFormat.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf1);
                        Paint lineFill = new Paint();
                        // Vertical gradient fill under the line, spanning the first 170 dp and
                        // mirrored beyond it, so its look does not depend on the plot's pixel
                        // height.
                        lineFill.setShader(new LinearGradient(0, 0, 0, dipToPixels(this, 170), Color.parseColor("#3B85C4"), Color.parseColor("#1A4E79"), Shader.TileMode.MIRROR));

                        elevationFormat.setFillPaint(lineFill);

                        mElevationPlot.addSeries(elevationSeries, elevationFormat);
                        mElevationPlot.setRangeStepValue(5);

                        // The lower bound is the rounded end altitude and the upper bound is the
                        // rounded start altitude, which gives a low-to-high axis for a route that
                        // descends, for example 1200 to 2400 from the numbers above.
                        mElevationPlot.setRangeBoundaries(maxAltitude, minAltitude, BoundaryMode.FIXED);

                        mElevationPlot.setRangeValueFormat(new NumberFormat() {
                            @Override
                            public StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
                                return buffer.append("" + (int)value);
                            }

                            @Override
                            public StringBuffer format(long value, StringBuffer buffer, FieldPosition field) { return null; }

                            @Override
                            public Number parse(String string, ParsePosition position) { return null; }

                        });

                        Typeface labelTypeface = Typeface.create("Helvetica", Typeface.BOLD);

                        // Backgrounds, border and grid lines are made transparent so that only the
                        // filled profile, the white axis lines and the bold white range labels
                        // appear over the layout behind the chart.
                        mElevationPlot.getBackgroundPaint().setColor(Color.TRANSPARENT);
                        mElevationPlot.getBorderPaint().setColor(Color.TRANSPARENT);
                        mElevationPlot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
                        mElevationPlot.getGraphWidget().setGridBackgroundPaint(null);
                        mElevationPlot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
                        mElevationPlot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);

                        mElevationPlot.getGraphWidget().setRangeLabelTickExtension(2);
                        mElevationPlot.getGraphWidget().setDomainLabelTickExtension(2);

                        mElevationPlot.getRangeLabelWidget().getLabelPaint().setTypeface(labelTypeface);

                        mElevationPlot.getGraphWidget().getRangeLabelPaint().setColor(Color.WHITE);
                        mElevationPlot.getGraphWidget().getRangeLabelPaint().setTypeface(labelTypeface);

                        mElevationPlot.getGraphWidget().setRangeLabelVerticalOffset(-10);
                        mElevationPlot.getGraphWidget().setRangeLabelHorizontalOffset(2);
                        mElevationPlot.getGraphWidget().getRangeOriginLinePaint().setStrokeWidth(2);
                        mElevationPlot.getGraphWidget().getRangeOriginLinePaint().setColor(Color.WHITE);
                        mElevationPlot.getGraphWidget().getDomainOriginLinePaint().setStrokeWidth(2);
                        mElevationPlot.getGraphWidget().getDomainOriginLinePaint().setColor(Color.WHITE);
                    }
                }
            } else {
                mElevationChartHolder.setVisibility(View.GONE);
            }

            // Exposition, passport and steepness are required keys; a missing one throws and stops
            // the rest of the display.
            JSONObject expositionJSONObject = jsonObject.getJSONObject("exposition");
            Exposition routeExposition = new Exposition(expositionJSONObject);
            ExpositionView expositionView = (ExpositionView) findViewById(R.id.exposition_view);
            expositionView.setExposition(routeExposition);

            int passport = jsonObject.getInt("passportWaydown");
            PassportView passportView = (PassportView) findViewById(R.id.passport_view);
            passportView.setPassport(passport);

            String maxSteepnessText = jsonObject.getString("steepness");
            TextView maxSteepnessTextView = (TextView) findViewById(R.id.max_steepness_text);
            maxSteepnessTextView.setText(getResources().getString(R.string.RouteSteepnessValue, maxSteepnessText));

            if (jsonObject.has("altitudeEnd") && jsonObject.has("altitudeStart")) {
                int maxAltitude = jsonObject.getInt("altitudeEnd");
                int minAltitude = jsonObject.getInt("altitudeStart");
                if (maxAltitude > 0 && minAltitude > 0) {
                    // The drop is the start altitude minus the end altitude, positive for a
                    // descending route: 2345 and 1234 give 1111 meters, which MeasurementHelper
                    // formats for display.
                    double verticalDrop = minAltitude - maxAltitude;
                    TextView verticalDropTextView = (TextView) findViewById(R.id.vertical_drop_text);
                    verticalDropTextView.setText(MeasurementHelper.lengthFromMetersReadable(verticalDrop));
                }
            }

            int rocksTerrain = jsonObject.getInt("rocks");
            int glacierTerrain = jsonObject.getInt("glacier");
            int alpineMeadowTerrain = jsonObject.getInt("alpineMeadow");
            int woodedTerrain = jsonObject.getInt("wooded");
            int bareTerrain = jsonObject.getInt("bare");

            ArrayList<TerrainType> terrainTypeList = new ArrayList<>();
            // A terrain type is added only when its flag is exactly 1, and always in this fixed
            // order, which sets the icon order in the table.
            if (rocksTerrain == 1) {
                terrainTypeList.add(TerrainType.ROCKS_TERRAIN_TYPE);
            }

            if (glacierTerrain == 1) {
                terrainTypeList.add(TerrainType.GLACIER_TERRAIN_TYPE);
            }

            if (alpineMeadowTerrain == 1) {
                terrainTypeList.add(TerrainType.ALPINE_MEADOW_TERRAIN_TYPE);
            }

            if (woodedTerrain == 1) {
                terrainTypeList.add(TerrainType.WOODED_TERRAIN_TYPE);
            }

            if (bareTerrain == 1) {
                terrainTypeList.add(TerrainType.BARE_TERRAIN_TYPE);
            }

            TableLayout terrainTableLayout = (TableLayout) findViewById(R.id.terrain_table);
            TableRow rowView = new TableRow(this);

            int maxItemsPerRow = 3;

            int terrainTypeListLength = terrainTypeList.size();
            for (int i = 0; i < terrainTypeListLength; i++) {

                // Starts a new row every third icon, so five terrain types give one row of three
                // and one row of two; at index 0 a new row is always created and added.
                if ((i % maxItemsPerRow) == 0) {
                    rowView = new TableRow(this);
                    terrainTableLayout.addView(rowView, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                }

                TerrainView terrainView = new TerrainView(this);
                TerrainType terrainType = terrainTypeList.get(i);
                terrainView.setTerrainType(terrainType);
                rowView.addView(terrainView, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            }

            int reportsTotal = jsonObject.getInt("reportCount");
            // The count picks the plural form and also fills the format argument, for example "1
            // report" against "3 reports".
            mReportsButton.setText(getResources().getQuantityString(R.plurals.RouteReportsCount, reportsTotal, reportsTotal));

            mReportsButton.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
        }
    }

// endregion

// region overriding APILoadTask.Listener

    @Override
    public void onApiLoadComplete(APILoadTask task, JSONObject jsonObject) {
        // A response without "response" is ignored silently here, leaving the details hidden
        // without an alert.
        super.onApiLoadComplete(task, jsonObject);

        try {
            JSONObject routeJSONObject = jsonObject.getJSONObject("response");
            _displayData(routeJSONObject);
        } catch (JSONException e) { }
    }

    @Override
    public void onApiLoadError(APILoadTask task) {
        super.onApiLoadError(task);

        // Error alert with a single neutral button that only closes it; the activity stays open.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.FeedbackSharingFacebookFail);
        alertDialog.setNeutralButton(R.string.FeedbackErrorNeutralButton, null);
        alertDialog.show();
    }

// endregion

}
