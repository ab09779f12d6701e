/*
 * Drives MainActivity's side menu and the screens it opens: adding a favorite resort, settings
 * with push toggles, region, units and favorite management, website pages and About buttons,
 * MainActivity started from an opened OneSignal notification, and the rating prompt. Each test
 * first sets metric units and turns the region prompt off. The main field holds the MainActivity
 * built last, and menu, tapMenu and shown read it, so main(...) must run first. Effects are
 * checked in three places: UserDefaultsHelper and DatabaseManager on the device, the
 * PowderApiServer's records for the device id, and OneSignal's tags.
 */
package com.zalvarex.android.Salomon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.onesignal.OneSignal;
import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.helpers.MeasurementHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.DatabaseManager;
import com.zalvarex.android.Salomon.models.AreaModel;
import com.zalvarex.android.Salomon.ui.activities.CommentsActivity;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;
import com.zalvarex.android.Salomon.ui.activities.MeasurementActivity;
import com.zalvarex.android.Salomon.ui.activities.RegionsActivity;
import com.zalvarex.android.Salomon.ui.activities.ResortActivity;
import com.zalvarex.android.Salomon.ui.activities.ResortsManageActivity;
import com.zalvarex.android.Salomon.ui.activities.ResortsOverviewActivity;
import com.zalvarex.android.Salomon.ui.fragments.ResortFragment;
import com.zalvarex.android.Salomon.ui.fragments.ResortsOverviewFragment;
import com.zalvarex.android.Salomon.ui.fragments.WebsiteFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J18 to J22: favorites, settings, menu pages, opened push notifications and the rating prompt. */
public class MenuJobsTest extends ApiTestCase {

    /**
     * Replaced on every main(...) call; earlier activities are not kept.
     */
    private MainActivity main;

    @Before
    public void regionChosen() {
        UserDefaultsHelper.setMainRegionShowAlert(false);
        UserDefaultsHelper.setMeasurement(Measurement.Metric);
    }

    private MainActivity main(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // An always-true condition runs the main looper once, so work posted during setup is done.
        waitUntil(() -> true);
        return main;
    }

    private ListView menu() {
        return main.findViewById(android.R.id.list);
    }

    private void tapMenu(String title) {
        ListView menu = menu();
        List<List<String>> rows = rows(menu);
        // Favorites added during a test appear as menu rows too, so the position is looked up by
        // title every time.
        int position = rows.indexOf(List.of(title));
        tap(menu, position);
        waitUntil(() -> true);
    }

    private Fragment shown() {
        // The fragment now in the content frame, or null if none has been placed.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void addingAResortPostsStoresListsAndOpensIt() {
        main(new Intent());
        tapMenu("Add resort");
        assertTrue(shown() instanceof ResortsOverviewFragment);
        ListView areas = main.findViewById(R.id.resortsListView);
        // Each area row shows its name and an "Add" button.
        assertTrue(rows(areas).contains(List.of("Alta", "Add")));
        ((EditText) main.findViewById(R.id.resortsEditText)).setText("cottonwood");
        waitUntil(() -> areas.getAdapter().getCount() == 2);
        areas.getAdapter().getView(1, null, areas).findViewById(R.id.addButton).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can still
        // take it below.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent resort = shadowOf(main).getNextStartedActivity();
        assertEquals(ResortActivity.class.getName(), resort.getComponent().getClassName());
        assertEquals("Alta", ((AreaModel) resort.getSerializableExtra("areaModel")).areaName);
        assertEquals("Alta", DatabaseManager.getSharedInstance().getFavoriteAreas().get(0).areaName);
        // The server lists the favorite by its area id as a string.
        assertEquals(List.of("13"), api.favoriteIds(UserDefaultsHelper.getDeviceId()));
        assertTrue(rows(menu()).contains(List.of("Alta")));

        // the favorite's menu row opens the resort, without an SOS number, in the main screen,
        // and Home brings the tabs back
        tapMenu("Alta");
        assertTrue(shown() instanceof ResortFragment);
        ListView resort2 = main.findViewById(R.id.resortListView);
        waitUntil(() -> resort2.getAdapter() != null);
        String resortRows = rows(resort2).toString();
        assertTrue(resortRows, resortRows.contains("[Reports], [Avalanche bulletin], [Forecast]"));
        assertTrue(resortRows.contains("Alta summit"));
        assertFalse(resortRows.contains("SOS"));
        // Standard navigation mode means the tabs are hidden while the resort fragment shows. Home
        // empties the back stack and brings back tab mode and the first menu row.
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, main.getSupportActionBar().getNavigationMode());
        tapMenu("Home");
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, main.getSupportActionBar().getNavigationMode());
        assertEquals(0, menu().getCheckedItemPosition());
    }

    @Test
    public void locationModeReturnsTheTappedArea() {
        // recreate() rebuilds the activity as a configuration change would, and the fragment count
        // shows no second list fragment was added.
        ResortsOverviewActivity activity = Robolectric.buildActivity(ResortsOverviewActivity.class, new Intent()
                .putExtra(ResortsOverviewActivity.EXTRA_SELECTION_MODE, ResortsOverviewFragment.SelectionMode.LocationSelectionMode)
                .putExtra("parent", "x")).setup().recreate().get();
        // a rotation keeps one list
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        ListView areas = activity.findViewById(R.id.resortsListView);
        ((EditText) activity.findViewById(R.id.resortsEditText)).setText("verb");
        waitUntil(() -> areas.getAdapter().getCount() == 2);
        // In location mode the Add button hands the area back as the activity's result instead of
        // adding a favorite, so the server's favorites stay empty.
        areas.getAdapter().getView(1, null, areas).findViewById(R.id.addButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("Verbier", ((AreaModel) shadowOf(activity).getResultIntent().getSerializableExtra("areaModel")).areaName);
        assertTrue(api.favoriteIds(UserDefaultsHelper.getDeviceId()).isEmpty());
    }

    @Test
    public void settingsRegionsFavoritesUnitsAndPushToggles() throws Exception {
        main(new Intent());
        tapMenu("Settings");
        ListView settings = main.findViewById(R.id.settingsListView);
        // Toggle rows show their title plus an empty second text.
        assertEquals("[[Region], [Manage resorts], [Units], [Notifications], [Powder alert, ], [Freeski TV episode, ], [Comments, ]]",
                rows(settings).toString());

        // push toggles: stored, and sent as tags "0" and "1"
        waitUntil(() -> "1".equals(OneSignal.getTags().get("powderAlert")));
        tap(settings, 4);
        assertFalse(UserDefaultsHelper.getPushPowderAlertEnabled());
        assertEquals("0", OneSignal.getTags().get("powderAlert"));
        // Row 6 toggles the "activity" tag, and two taps take it to "0" and back to "1".
        tap(settings, 6);
        assertEquals("0", OneSignal.getTags().get("activity"));
        tap(settings, 6);
        assertEquals("1", OneSignal.getTags().get("activity"));

        tap(settings, 0);
        RegionsActivity regions = Robolectric.buildActivity(RegionsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView regionList = regions.findViewById(R.id.regionsListView);
        // Row 3 is stored as region 3, while the server gets "4" and OneSignal the tag
        // "MainRegion4", both one higher.
        tap(regionList, 3);
        waitUntil(() -> UserDefaultsHelper.getMainRegion() == 3);
        assertEquals("4", api.mainRegionOf(UserDefaultsHelper.getDeviceId()));
        assertEquals("MainRegion4", OneSignal.getTags().get("mainRegion"));
        // a failed post keeps the region and alerts
        System.setProperty("powder.api.url", downRoot());
        // With the server down, picking row 1 raises an alert and the stored region stays 3.
        tap(regionList, 1);
        waitUntil(() -> latestDialog(AlertDialog.class) != null);
        assertEquals(3, UserDefaultsHelper.getMainRegion());
        System.setProperty("powder.api.url", api.getRoot());

        tap(settings, 2);
        MeasurementActivity units = Robolectric.buildActivity(MeasurementActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tap(units.findViewById(R.id.regionsListView), 1);
        assertEquals(Measurement.Imperial, UserDefaultsHelper.getMeasurement());
        // Imperial worked examples: 0°C is 32°F; 15cm is about 5.9in, shown as 5in; 100km/h is
        // about 62.1mph, shown as 62mph.
        assertEquals("32°F", MeasurementHelper.temperatureFromCelsiusReadable(0));
        assertEquals("5in", MeasurementHelper.lengthFromCentimersReadable(15));
        assertEquals("62mph", MeasurementHelper.speedFromKilometersPerHourReadable(100));

        // manage favorites: deleted on the server, then here, and the menu follows
        AreaModel verbier = DatabaseManager.getSharedInstance().getAllAreas().stream().filter(a -> a.areaId == 2).findFirst().get();
        com.zalvarex.android.Salomon.tasks.APILoadTask post = com.zalvarex.android.Salomon.helpers.APILoadHelper.apiLoadTask("areas", "POST", null, null);
        // The parameters are copied into a HashMap because Map.of returns an immutable map.
        post.setPostParamsIndex(new java.util.HashMap<>(java.util.Map.of("areaId", "2", "areaType", "1")));
        post.execute();
        waitUntil(() -> api.favoriteIds(UserDefaultsHelper.getDeviceId()).contains("2"));
        // The favorite goes to the server through the app's own task first and is then mirrored in
        // the local database, and the menu picks it up.
        DatabaseManager.getSharedInstance().insertFavorite(verbier);
        assertTrue(rows(menu()).contains(List.of("Verbier")));
        tap(settings, 1);
        Intent manageIntent = shadowOf(main).getNextStartedActivity();
        // a delete that fails after the user has left the screen alerts only the screen still open
        System.setProperty("powder.api.url", downRoot());
        // Two manage screens work against the unreachable server. The first has its progress
        // dialog cancelled and is finished before its delete fails, while the second stays open.
        for (int i = 0; i < 2; i++) {
            ResortsManageActivity failing = Robolectric.buildActivity(ResortsManageActivity.class, manageIntent).setup().get();
            ListView list = failing.findViewById(R.id.resortsListView);
            list.getAdapter().getView(0, null, list).findViewById(R.id.deleteButton).performClick();
            if (i == 0) {
                latestDialog(android.app.ProgressDialog.class).cancel();
                failing.finish();
            }
        }
        waitUntil(() -> alertsWith("The resort could not be removed.") > 0);
        // After the first failure alert appears, the looper runs once more so any second alert
        // would also show. The count of 1 then proves only the open screen alerted.
        waitUntil(() -> true);
        assertEquals(1, alertsWith("The resort could not be removed."));
        latestDialog(AlertDialog.class).dismiss();
        System.setProperty("powder.api.url", api.getRoot());
        // With the server back, a delete removes the favorite on the server and then locally. The
        // list is left with only its empty-state row, and the menu drops Verbier.
        ResortsManageActivity manage = Robolectric.buildActivity(ResortsManageActivity.class, manageIntent).setup().get();
        ListView favorites = manage.findViewById(R.id.resortsListView);
        favorites.getAdapter().getView(0, null, favorites).findViewById(R.id.deleteButton).performClick();
        waitUntil(() -> DatabaseManager.getSharedInstance().getFavoriteAreas().isEmpty());
        assertTrue(api.favoriteIds(UserDefaultsHelper.getDeviceId()).isEmpty());
        assertEquals(List.of("You have no favorite resorts yet."), rows(favorites).get(0));
        assertFalse(rows(menu()).contains(List.of("Verbier")));
    }

    @Test
    public void unitsDefaultToTheCountryOnceAndStay() {
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            // Removing "measurement" from the "userPreferences" preferences makes the next read
            // fall back to the locale. The US gives Imperial and keeps it, so a later French
            // locale still reads Imperial until the value is removed again.
            RuntimeEnvironment.getApplication().getSharedPreferences("userPreferences", 0).edit().remove("measurement").commit();
            java.util.Locale.setDefault(java.util.Locale.US);
            assertEquals(Measurement.Imperial, UserDefaultsHelper.getMeasurement());
            java.util.Locale.setDefault(java.util.Locale.FRANCE);
            assertEquals(Measurement.Imperial, UserDefaultsHelper.getMeasurement());
            RuntimeEnvironment.getApplication().getSharedPreferences("userPreferences", 0).edit().remove("measurement").commit();
            assertEquals(Measurement.Metric, UserDefaultsHelper.getMeasurement());
        } finally {
            // Locale.setDefault is JVM-wide, so the old default is put back for later tests.
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void menuPagesLoadTheirUrlWithTitleAndAboutSendsIntents() {
        main(new Intent());
        // Each menu title is paired with the URL its page must load.
        String[][] pages = {{"Freeski TV", "https://www.example.com/freeski-tv"}, {"Products", "https://www.example.com/products"},
                {"Team", "https://www.example.com/team"}};
        for (String[] page : pages) {
            tapMenu(page[0]);
            assertTrue(shown() instanceof WebsiteFragment);
            assertEquals(page[0], main.getTitle().toString());
            assertEquals(page[1], shadowOf((WebView) main.findViewById(R.id.websiteWebView)).getLastLoadedUrl());
            assertEquals(rows(menu()).indexOf(List.of(page[0])), menu().getCheckedItemPosition());
        }
        // WebsiteActivity gets the same URL in its "url" extra and loads it directly.
        com.zalvarex.android.Salomon.ui.activities.WebsiteActivity website = Robolectric.buildActivity(
                com.zalvarex.android.Salomon.ui.activities.WebsiteActivity.class, new Intent()
                        .putExtra("url", pages[0][1])).setup().get();
        assertEquals(pages[0][1], shadowOf((WebView) website.findViewById(R.id.websiteWebView)).getLastLoadedUrl());
        tapMenu("About");
        main.findViewById(R.id.recommendButton).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at this powder app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        main.findViewById(R.id.rateButton).performClick();
        // Rate opens the app's store page through a market URI with its package name.
        assertEquals(Uri.parse("market://details?id=com.zalvarex.android.Salomon"), shadowOf(main).getNextStartedActivity().getData());
    }

    private Intent openedPush(String additionalData) throws Exception {
        // The JSON goes in as the notification's additional data, and the MainActivity intent the
        // app starts from the application context is read back.
        OneSignal.openNotification(new JSONObject(additionalData));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void openedPushSelectsTabPageOrComments() throws Exception {
        Intent forecast = openedPush("{\"type\":0}");
        // The default passed here is 0, so -1 shows reportId was set for a type-0 push, which then
        // shows the forecast tab, index 0.
        assertEquals(-1, forecast.getIntExtra("reportId", 0));
        assertEquals(0, main(forecast).getSupportActionBar().getSelectedNavigationIndex());

        main(openedPush("{\"type\":1}"));
        assertTrue(shown() instanceof WebsiteFragment);
        assertEquals("Freeski TV", main.getTitle().toString());

        // Type 2 selects the Reports tab, index 1, and also starts CommentsActivity with the
        // report id.
        main(openedPush("{\"type\":2,\"reportId\":4}"));
        assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(4, comments.getIntExtra("reportId", 0));

        // without "type" nothing but the start screen opens
        Intent plain = openedPush("{\"reportId\":4}");
        // A missing "type" gives notificationType -1, and MainActivity then starts nothing and
        // stays on tab 0.
        assertEquals(-1, plain.getIntExtra("notificationType", 0));
        main(plain);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, main.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void ratingPromptAfterThresholdWithRateLaterAndNever() {
        // LAUNCHES_UNTIL_PROMPT - 1 launches show no prompt, and the next launch shows it.
        for (int launch = 1; launch < com.zalvarex.android.Salomon.utils.Appirater.LAUNCHES_UNTIL_PROMPT; launch++) {
            main(new Intent());
            assertNull(latestDialog(AlertDialog.class));
        }
        main(new Intent());
        AlertDialog prompt = latestDialog(AlertDialog.class);
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("Rate this app"));
        // Neutral means later. The next launch shows no new dialog, because latestDialog still
        // returns the old one, and a new prompt comes on the LAUNCHES_UNTIL_PROMPT-th launch after
        // the choice.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil(() -> true);
        // later: asked again only after as many launches
        main(new Intent());
        assertTrue(latestDialog(AlertDialog.class) == prompt);
        for (int launch = 2; launch <= com.zalvarex.android.Salomon.utils.Appirater.LAUNCHES_UNTIL_PROMPT; launch++) main(new Intent());
        AlertDialog again = latestDialog(AlertDialog.class);
        assertTrue(again != prompt && again.isShowing());
        // Positive means rate: it opens the store page, and the LAUNCHES_UNTIL_PROMPT + 1 launches
        // that follow show no new dialog.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        assertEquals(Uri.parse("market://details?id=com.zalvarex.android.Salomon"), shadowOf(main).getNextStartedActivity().getData());
        // rated: never asked again
        for (int launch = 0; launch <= com.zalvarex.android.Salomon.utils.Appirater.LAUNCHES_UNTIL_PROMPT; launch++) main(new Intent());
        assertTrue(latestDialog(AlertDialog.class) == again);
    }
}
