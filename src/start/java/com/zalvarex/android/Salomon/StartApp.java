/*
 * Starts a PowderApiServer on a free port, points the app at it through the powder.api.url system
 * property, then builds MainActivity under Robolectric and drains the main looper so the
 * first-launch region dialog is up. The region index comes from the "region" system property,
 * defaulting to 0, and is clicked in that dialog. The code then waits for the forecast list and
 * prints the title, each action bar tab and each forecast row. The finally block stops the server
 * whatever fails before it.
 */
package com.zalvarex.android.Salomon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zalvarex.android.Salomon.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import powderapi.PowderApiServer;

/**
 * The app's start: runs MainActivity with the real MainApplication and manifest under Robolectric
 * against the Powder API stand-in, answers the first-launch region dialog and prints what the
 * screen shows. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; getRoot then reports the address actually
        // bound.
        PowderApiServer api = new PowderApiServer(0);
        api.start();
        // Set before the activity is built, as ApiTestCase does before each test.
        System.setProperty("powder.api.url", api.getRoot());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            AlertDialog regionDialog = ApiTestCase.latestDialog(AlertDialog.class);
            int region = Integer.parseInt(System.getProperty("region", "0"));
            System.out.println("Region dialog: " + ApiTestCase.texts(regionDialog.getWindow().getDecorView()));
            // The index serves as both position and id; it must also be a valid index into the
            // MainRegion array read on the next line.
            regionDialog.getListView().performItemClick(null, region, region);
            System.out.println("Chose region " + activity.getResources().getStringArray(R.array.MainRegion)[region]);

            ListView forecast = activity.findViewById(R.id.forecastListView);
            // More than one adapter row means area rows have arrived after the first row;
            // waitUntil gives up with "timed out" after about 15 seconds.
            ApiTestCase.waitUntil(() -> forecast.getAdapter() != null && forecast.getAdapter().getCount() > 1);
            ActionBar bar = activity.getSupportActionBar();
            System.out.println("Title: " + activity.getTitle());
            for (int i = 0; i < bar.getTabCount(); i++) {
                System.out.println("Tab: " + bar.getTabAt(i).getText() + (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
            }
            for (java.util.List<String> row : ApiTestCase.rows(forecast)) {
                System.out.println("Forecast row: " + row);
            }
        } finally {
            api.stop();
        }
    }
}
