/*
 * Covers the routes tab, an area's route list and a route's detail screen against the api fixture
 * inherited from ApiTestCase. The @Before step switches off the main-region alert and sets metric
 * units, which set the expected labels and chart bounds. The route helper opens RouteActivity for
 * a route id and returns once either the reports button is visible, meaning the details loaded, or
 * an alert dialog exists, meaning the route failed. Tests then read texts, visibility and chart
 * bounds from the views.
 */
package com.zalvarex.android.Salomon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.androidplot.xy.XYPlot;
import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.ui.activities.FragmentLoaderActivity;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;
import com.zalvarex.android.Salomon.ui.activities.RouteActivity;
import com.zalvarex.android.Salomon.ui.activities.RoutesAreaActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** J17: routes tab, an area's routes and a route's details. */
public class RoutesJobTest extends ApiTestCase {

    @Before
    public void regionChosen() {
        UserDefaultsHelper.setMainRegionShowAlert(false);
        // Metric units are the baseline; the chart test switches to imperial partway through.
        UserDefaultsHelper.setMeasurement(Measurement.Metric);
    }

    private RouteActivity route(int routeId, String name) {
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class,
                RouteActivity.newIntent(MainApplication.getContext(), routeId, name, null)).setup().get();
        // Either condition ends the wait, so a route that fails to load returns with its alert
        // showing rather than hanging.
        waitUntil(() -> activity.findViewById(R.id.reports_button).getVisibility() == View.VISIBLE
                || latestDialog(AlertDialog.class) != null);
        return activity;
    }

    @Test
    public void routesTabFiltersOpensAreaRoutesAndRouteDetails() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar bar = main.getSupportActionBar();
        // Tab index 2 is the routes tab; its area list is found inside the content frame.
        bar.selectTab(bar.getTabAt(2));
        waitUntil(() -> main.findViewById(android.R.id.list) != null
                && ((ListView) main.findViewById(R.id.content_frame).findViewById(android.R.id.list)).getAdapter() != null);
        ListView areas = main.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        // Areas are listed alphabetically, each behind its section letter and with a route count
        // that is singular for one.
        assertEquals("[[C], [Chamonix, 2 routes], [J], [Jackson Hole, 2 routes], [S], [St. Anton, 1 route], [V], [Verbier, 2 routes]]",
                rows(areas).toString());
        ((EditText) main.findViewById(R.id.searchEditText)).setText("jack");
        // The search matches regardless of case; two rows stay, the J letter and Jackson Hole, so
        // position 1 is the area.
        waitUntil(() -> areas.getAdapter().getCount() == 2);
        tap(areas, 1);
        Intent areaIntent = shadowOf(main).getNextStartedActivity();

        RoutesAreaActivity area = Robolectric.buildActivity(RoutesAreaActivity.class, areaIntent).setup().get();
        ListView routes = area.findViewById(R.id.routesListView);
        waitUntil(() -> routes.getAdapter() != null);
        assertEquals("Jackson Hole", area.getTitle().toString());
        // Routes show difficulty, name and vertical drop; position 1 is Rock Springs.
        assertEquals("[[Expert, Corbet's Couloir, Vertical drop 1261m], [Easy, Rock Springs, Vertical drop 911m]]", rows(routes).toString());
        tap(routes, 1);

        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, shadowOf(area).getNextStartedActivity()).setup().get();
        View reports = route.findViewById(R.id.reports_button);
        waitUntil(() -> reports.getVisibility() == View.VISIBLE);
        assertEquals("Rock Springs", route.getTitle().toString());
        assertEquals(View.VISIBLE, route.findViewById(R.id.elevation_chart_holder).getVisibility());
        assertEquals(List.of("Easy"), texts(route.findViewById(R.id.passport_view)));
        assertEquals(List.of("44°"), texts(route.findViewById(R.id.max_steepness_text)));
        assertEquals(List.of("911m"), texts(route.findViewById(R.id.vertical_drop_text)));
        assertEquals(List.of("1 report"), texts(reports));
        reports.performClick();
        Intent reportsIntent = shadowOf(route).getNextStartedActivity();
        assertEquals(FragmentLoaderActivity.class.getName(), reportsIntent.getComponent().getClassName());
        // The reports button opens a reports list filtered by the route's id, 7.
        assertEquals(7, reportsIntent.getIntExtra("routeId", 0));
    }

    @Test
    public void chartBoundsAreRoundedToHundredsInTheChosenUnits() {
        XYPlot chart = route(6, "Corbet's Couloir").findViewById(R.id.elevation_chart);
        chart.calculateMinMaxVals();
        // 3185 m down to 1924 m
        assertEquals(1900, chart.getCalculatedMinY().intValue());
        assertEquals(3200, chart.getCalculatedMaxY().intValue());

        UserDefaultsHelper.setMeasurement(Measurement.Imperial);
        RouteActivity imperial = route(6, "Corbet's Couloir");
        XYPlot feet = imperial.findViewById(R.id.elevation_chart);
        feet.calculateMinMaxVals();
        // 10449 ft down to 6312 ft
        assertEquals(6300, feet.getCalculatedMinY().intValue());
        assertEquals(10500, feet.getCalculatedMaxY().intValue());
        assertEquals("Altitude (ft)", feet.getRangeLabel());
    }

    @Test
    public void terrainIconsThreeToARowOnlyForFlagsOfOne() {
        // route 2 (Pas de Chevre): glacier, alpine meadow and bare
        TableLayout terrain = route(2, "Pas de Chevre").findViewById(R.id.terrain_table);
        // Only two of the three terrain flags produce icons, so they fill a single row.
        assertEquals(1, terrain.getChildCount());
        assertEquals("[Glacier, Bare]", texts(terrain).toString());
        // route 3 (Mont Fort North Face): rocks, glacier, alpine meadow
        TableLayout three = route(3, "Mont Fort North Face").findViewById(R.id.terrain_table);
        // Three icons fill exactly the first row.
        assertEquals(3, ((TableRow) three.getChildAt(0)).getChildCount());
    }

    @Test
    public void routeWithoutElevationHidesOnlyTheChart() {
        RouteActivity activity = route(5, "Valluga North");
        // Only the chart is hidden; the details scroll view still shows.
        assertEquals(View.GONE, activity.findViewById(R.id.elevation_chart_holder).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void routeMissingAKeyKeepsDetailsHidden() {
        // route 4 has no exposition
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class,
                RouteActivity.newIntent(MainApplication.getContext(), 4, "Col des Gentianes", null)).setup().get();
        // The reports button never becomes visible here, so the wait is on the chart receiving its
        // one series.
        waitUntil(() -> ((XYPlot) activity.findViewById(R.id.elevation_chart)).getSeriesSet().size() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
        // A missing key hides the details and leaves the reports button invisible rather than
        // gone.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.reports_button).getVisibility());
    }

    @Test
    public void unknownRouteAlertsAndKeepsDetailsHidden() {
        RouteActivity activity = route(99, "Nowhere");
        assertTrue(latestDialog(AlertDialog.class).isShowing());
        // An unknown route id shows an alert and keeps the details hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());
    }
}
