/*
 * Checks the forecast tab, the snow-map period picker, the powder-alert page, the resort screen
 * and the screens its rows open, all against the seeded PowderApiServer data that ApiTestCase
 * resets before each test. Before each test the region prompt is switched off and units are set to
 * metric, so lengths read in cm and no chooser covers the screen. Activities are built through
 * Robolectric, and background loads are awaited with waitUntil before rows are read through their
 * adapters. Screens opened by a tap are then built from the intent the tapping activity recorded.
 */
package com.zalvarex.android.Salomon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.models.PowderAlert;
import com.zalvarex.android.Salomon.ui.activities.AvalancheBulletinActivity;
import com.zalvarex.android.Salomon.ui.activities.ForecastDaysActivity;
import com.zalvarex.android.Salomon.ui.activities.ForecastPeriodActivity;
import com.zalvarex.android.Salomon.ui.activities.ForecastPowderalertActivity;
import com.zalvarex.android.Salomon.ui.activities.FragmentLoaderActivity;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;
import com.zalvarex.android.Salomon.ui.activities.ResortActivity;
import com.zalvarex.android.Salomon.ui.activities.WebcamsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** J3 to J11: forecast, snow-map periods, powder alert, resort and what its rows open. */
public class ForecastJobsTest extends ApiTestCase {

    @Before
    public void regionChosen() {
        // Without these two settings the first-launch region dialog would show, and units would
        // follow the locale, as MenuJobsTest's unitsDefaultToTheCountryOnceAndStay shows, which
        // would break the "42cm" checks.
        UserDefaultsHelper.setMainRegionShowAlert(false);
        UserDefaultsHelper.setMeasurement(Measurement.Metric);
    }

    private ListView forecastList(MainActivity activity) {
        ListView list = activity.findViewById(R.id.forecastListView);
        // Returns as soon as an adapter is set and does not wait for any row count, so callers
        // that need later data wait again.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static int rowWith(ListView list, String text) {
        List<List<String>> rows = rows(list);
        // Matches one whole text of a row, not a substring, and the failure message lists every
        // row that was there.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return i;
        }
        throw new AssertionError(text + " not in " + rows);
    }

    private <T extends Activity> T start(Class<T> kind, Intent intent) {
        // setup() runs the activity through create, start, postCreate, resume and visible, with
        // the intent available from getIntent().
        return Robolectric.buildActivity(kind, intent).setup().get();
    }

    @Test
    public void forecastShowsPeriodSnowmapAlertAndTopSnowOfTheRegion() {
        // Row layout: index 0 is the period, 1 the snowmap, 2 the powder alert, and 3 to 6 the
        // top-snow areas.
        ListView list = forecastList(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<List<String>> rows = rows(list);
        // the stored period is 0 at first: the next three days
        assertEquals("Next 3 days", rows.get(0).get(0));
        assertTrue(list.getAdapter().getItem(1) instanceof com.zalvarex.android.Salomon.rest.dto.SnowmapData);
        assertTrue(list.getAdapter().getItem(2) instanceof PowderAlert);
        // Alps in the next three days, largest first; the scale is the largest
        assertEquals(List.of("Val d'Isere", "42cm", "42cm"), rows.get(3));
        assertEquals(List.of("Chamonix", "23cm", "23cm"), rows.get(6));
        assertEquals(7, rows.size());
        // The largest snow gets the full bar width and the others scale to it. For example, a
        // 420px bar gives Val d'Isere's 42cm 420px and Chamonix's 23cm 420 × 23 / 42 = 230px, cut
        // to an int.
        int bar = MainApplication.getContext().getResources().getDimensionPixelSize(R.dimen.snow_expectation_view_width);
        assertEquals(bar, list.getAdapter().getView(3, null, list).findViewById(R.id.expectation_bg).getLayoutParams().width);
        assertEquals((int) (bar * (23f / 42)), list.getAdapter().getView(6, null, list).findViewById(R.id.expectation_bg).getLayoutParams().width);
    }

    @Test
    public void forecastWithoutSnowShowsEmptyRowAndFailureAlerts() throws Exception {
        // Scandinavia the day after tomorrow
        UserDefaultsHelper.setMainRegion(2);
        // The picker stores 3 when the day-after-tomorrow row is tapped, as
        // pickingSnowmapPeriodStoresItAndReloadsForecast checks. With no snow, one text row sits
        // at index 2, right after the period and snowmap rows.
        UserDefaultsHelper.setForecastPeriod(3);
        ListView list = forecastList(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(List.of("No snow expected in this period."), rows(list).get(2));

        // Later requests go to a port where nothing listens, so the next MainActivity's load
        // fails. The property stays changed until clearApi runs after the test.
        System.setProperty("powder.api.url", downRoot());
        Robolectric.buildActivity(MainActivity.class).setup();
        // the forecast tab alerts with the platform dialog
        waitUntil(() -> latestDialog(android.app.AlertDialog.class) != null);
        assertTrue(texts(latestDialog(android.app.AlertDialog.class).getWindow().getDecorView())
                .contains("The data could not be loaded. Please try again later."));
    }

    @Test
    public void pickingSnowmapPeriodStoresItAndReloadsForecast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView forecast = forecastList(main);
        tap(forecast, 0);
        Intent periods = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentLoaderActivity.class.getName(), periods.getComponent().getClassName());

        // a reply that comes after the user has left the periods screen is ignored
        Robolectric.buildActivity(FragmentLoaderActivity.class, periods).create().start().stop().destroy();
        FragmentLoaderActivity loader = start(FragmentLoaderActivity.class, periods);
        ListView list = loader.findViewById(R.id.snowmapsListView);
        waitUntil(() -> list.getAdapter() != null);
        List<List<String>> rows = rows(list);
        String dayAfterTomorrow = dayName("EEEE", 2);
        // Order: a "Multiple days" header, two multi-day periods, a "Single day" header, then
        // single days from today on, named as dayName gives them.
        assertEquals(List.of(List.of("Multiple days"), List.of("Past 24 hours"), List.of("Next 3 days"), List.of("Single day"),
                List.of("Today"), List.of("Tomorrow"), List.of(dayAfterTomorrow)), rows.subList(0, 7));
        // seven single days, each named once
        assertEquals(11, rows.size());
        // A HashSet drops equal rows, so equal sizes mean no row repeats.
        assertEquals(rows.size(), new java.util.HashSet<>(rows).size());
        // Row 6 is the day after tomorrow, which the app stores as period 3; period 0 is the next
        // three days.
        tap(list, 6);
        assertEquals(3, UserDefaultsHelper.getForecastPeriod());
        assertEquals(Activity.RESULT_OK, shadowOf(loader).getResultCode());
        assertTrue(loader.isFinishing());

        // the forecast reloads with the snow of day 2 (day 0 is today)
        shadowOf(main).receiveResult(periods, Activity.RESULT_OK, null);
        // Chamonix is now at row 3, the first area row, and the list has one row fewer than for
        // the next three days.
        waitUntil(() -> List.of("Chamonix", "23cm", "23cm").equals(rows(forecast).get(3)));
        assertEquals(List.of(dayAfterTomorrow), rows(forecast).get(0));
        assertEquals(6, rows(forecast).size());
    }

    @Test
    public void powderAlertShowsContentAndSharesTextAndLink() {
        PowderAlert alert = new PowderAlert();
        alert.content = "<h1>Powder</h1>";
        alert.shareText = "Fresh snow";
        alert.shareLink = "http://127.0.0.1/alert";
        // The alert object itself travels as the "dataProvider" extra.
        ForecastPowderalertActivity activity = start(ForecastPowderalertActivity.class,
                new Intent().putExtra("dataProvider", alert).putExtra("parent", "x"));
        WebView web = activity.findViewById(R.id.powderalertWebView);
        // The alert's content is loaded wrapped in a body element, as the substring check
        // requires.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body><h1>Powder</h1></body>"));
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is shareText and shareLink joined by one space, found inside the
        // chooser's EXTRA_INTENT.
        assertEquals("Fresh snow http://127.0.0.1/alert", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Builds the AreaModel that ResortActivity.newIntent takes. Ids 1, 2 and 13 load seeded
     * resorts in these tests, while 99 ends in a failure alert.
     */
    private static AreaModel area(int areaId, String name) {
        AreaModel area = new AreaModel();
        area.areaId = areaId;
        area.areaName = name;
        area.type = 1;
        return area;
    }

    private ResortActivity resort(int areaId, String name) {
        ResortActivity activity = start(ResortActivity.class, ResortActivity.newIntent(MainApplication.getContext(), area(areaId, name)));
        ListView list = activity.findViewById(R.id.resortListView);
        // Waits for either outcome, since an unknown area leaves the list without an adapter and
        // shows an alert instead.
        waitUntil(() -> list.getAdapter() != null || latestDialog(AlertDialog.class) != null);
        return activity;
    }

    /** Taps the resort's row that shows this text and starts the screen it opens. */
    private <T extends Activity> T openRow(int areaId, String name, String row, Class<T> kind) {
        ResortActivity activity = resort(areaId, name);
        ListView list = activity.findViewById(R.id.resortListView);
        // rowWith finds the position by text, so a change in row order does not break these
        // callers.
        tap(list, rowWith(list, row));
        return start(kind, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resortShowsEveryRowKind() {
        ListView list = resort(1, "Chamonix").findViewById(R.id.resortListView);
        // Expected rows in order: lift summary, freeride routes, reports, avalanche bulletin,
        // webcams, the SOS number, forecast, the map row's text, then the two weather locations
        // with their elevations and snow.
        assertEquals("[[3842m, 1035m, Open, 13/32], [Freeride routes], [Reports], [Avalanche bulletin], [Webcams], "
                + "[SOS, +33 (0)4 50 53 16 89], [Forecast], [Salomon Powder won't run without Google Play services, which are not supported by your device.], "
                + "[Chamonix village, 1035m, 0cm, 0cm], [Chamonix summit, 3842m, 0cm, 0cm]]", rows(list).toString());
        // no routes, webcams or SOS number: those rows are left out
        ListView alta = resort(13, "Alta").findViewById(R.id.resortListView);
        assertFalse(rows(alta).toString().contains("Freeride routes"));
        assertFalse(rows(alta).toString().contains("Webcams"));
        assertFalse(rows(alta).toString().contains("SOS"));
    }

    @Test
    public void unknownResortAlerts() {
        // left by cancelling its loading dialog: its failure shows no alert on the closed screen
        ResortActivity left = Robolectric.buildActivity(ResortActivity.class,
                ResortActivity.newIntent(MainApplication.getContext(), area(99, "Nowhere"))).create().get();
        android.app.ProgressDialog loading = latestDialog(android.app.ProgressDialog.class);
        // Calling the cancel listener directly is enough to finish the screen, as the next check
        // shows.
        shadowOf(loading).getOnCancelListener().onCancel(loading);
        assertTrue(left.isFinishing());
        // area loads run one after the other, so the left screen's failure arrives first
        ResortActivity activity = resort(99, "Nowhere");
        assertTrue(latestDialog(AlertDialog.class).isShowing());
        // alertsWith counts every support AlertDialog shown so far with that text, so 1 proves the
        // closed screen added none.
        assertEquals(1, alertsWith("The data could not be loaded. Please try again later."));
        assertNull(((ListView) activity.findViewById(R.id.resortListView)).getAdapter());
    }

    @Test
    public void weatherLocationOpensDaysGroupedByFour() {
        // "Chamonix summit" is one of the resort's weather location rows.
        ForecastDaysActivity days = openRow(1, "Chamonix", "Chamonix summit", ForecastDaysActivity.class);
        ListView daysList = days.findViewById(R.id.days_list_View);
        waitUntil(() -> daysList.getAdapter() != null);
        assertEquals("Chamonix summit", days.getTitle().toString());
        assertEquals(List.of("Elevation 3842m"), rows(daysList).get(0));
        // seven days of four parts each
        assertEquals(8, daysList.getAdapter().getCount());
        assertEquals(List.of(dayName("EEE", 0), "Morning"), rows(daysList).get(1).subList(0, 2));
        assertEquals(dayName("EEE", 6), rows(daysList).get(7).get(0));
    }

    /** The English name of the week day this many days after today. */
    private static String dayName(String pattern, int days) {
        // Adds the days to the current date in the default time zone; Locale.US keeps the names in
        // English whatever the JVM locale is.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, days);
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(day.getTime());
    }

    @Test
    public void webcamsRowListsEveryWebcam() {
        WebcamsActivity webcams = openRow(1, "Chamonix", "Webcams", WebcamsActivity.class);
        ListView webcamList = webcams.findViewById(R.id.webcamsListView);
        // Read without waiting, so the three seeded webcams are expected in the adapter as soon as
        // setup ends.
        assertEquals(3, webcamList.getAdapter().getCount());
    }

    private String bulletinUrl(String areaName, int areaId) {
        AvalancheBulletinActivity bulletin = openRow(areaId, areaName, "Avalanche bulletin", AvalancheBulletinActivity.class);
        WebView web = bulletin.findViewById(R.id.avalancheBulletinWebView);
        // Stops on a loaded URL or on an alert, and returns null if only the alert came.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null || latestDialog(AlertDialog.class) != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void avalancheBulletinPdfGoesThroughViewerHtmlLoadsDirectly() {
        // A PDF bulletin is loaded through an embedded document viewer, with its own URL escaped
        // by Uri.encode as the url parameter. An HTML bulletin is loaded as it is.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(api.getRoot() + "/bulletins/1.pdf"),
                bulletinUrl("Chamonix", 1));
        assertEquals(api.getRoot() + "/bulletins/2.html", bulletinUrl("Verbier", 2));
    }

    @Test
    public void avalancheBulletinFailureAlerts() throws Exception {
        // The bulletin URL comes straight in the "data" extra and points at a port where nothing
        // listens.
        AvalancheBulletinActivity bulletin = start(AvalancheBulletinActivity.class,
                new Intent().putExtra("data", downRoot() + "/bulletins/1.pdf").putExtra("parent", "x"));
        waitUntil(() -> latestDialog(AlertDialog.class) != null);
        // A failed fetch leaves the WebView with no loaded URL.
        assertNull(shadowOf((WebView) bulletin.findViewById(R.id.avalancheBulletinWebView)).getLastLoadedUrl());
    }

    @Test
    public void sosRowConfirmsThenCallsWithoutTrunkPrefix() {
        ResortActivity activity = resort(1, "Chamonix");
        ListView list = activity.findViewById(R.id.resortListView);
        tap(list, rowWith(list, "SOS"));
        AlertDialog confirm = latestDialog(AlertDialog.class);
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An always-true condition makes waitUntil run the main looper once for 50ms of simulated
        // time, so work the click posted is done before the intent is read.
        waitUntil(() -> true);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // From "+33 (0)4 50 53 16 89" the "(0)" is dropped along with one space, giving "+33 4 50
        // 53 16 89".
        assertEquals(Uri.parse("tel:+33 4 50 53 16 89"), call.getData());
    }

    @Test
    public void periodPowRankOpensResortOnlyWhenAreaIsLocal() throws Exception {
        // Period 2 is shown as "Tomorrow" and powderStatus 3 as "Epic powder". Area 2 is a seeded
        // local area; area 77 is not.
        String period = "{\"period\":2,\"powderStatus\":3,\"forecastText\":\"Deep\",\"powRankTop\":["
                + "{\"areaId\":2,\"areaName\":\"Verbier\",\"areaType\":1},{\"areaId\":77,\"areaName\":\"Elsewhere\",\"areaType\":1}]}";
        ForecastPeriodActivity activity = start(ForecastPeriodActivity.class,
                new Intent().putExtra("dataProvider", period).putExtra("parent", "x"));
        ListView list = activity.findViewById(R.id.forecastPeriodListView);
        assertEquals("Tomorrow", activity.getTitle().toString());
        assertEquals("[[Epic powder, Deep], [PowRank], [Verbier], [Elsewhere]]", rows(list).toString());
        // Tapping the unknown area starts nothing, while the local area opens ResortActivity.
        tap(list, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(list, 2);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResortActivity.class.getName(), opened.getComponent().getClassName());
    }
}
