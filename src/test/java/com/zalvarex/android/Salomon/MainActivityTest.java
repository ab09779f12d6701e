/*
 * Builds MainActivity on a fresh install, where the region prompt is still on, and checks the
 * title, the three action bar tabs, the ten side-menu rows and the four-item region chooser. The
 * second test picks a region in that chooser and follows what happens next. The choice is stored
 * and the prompt is turned off, the server records the region for the device id, and the forecast
 * reloads with that region's areas.
 */
package com.zalvarex.android.Salomon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** J1 start and J2 main region on first launch. */
public class MainActivityTest extends ApiTestCase {

    @Test
    public void startShowsTitleTabsMenuAndRegionChooser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An always-true condition makes waitUntil run the main looper once, so posted work such
        // as showing the chooser is done.
        waitUntil(() -> true);
        assertEquals("Salomon Powder", activity.getTitle().toString());
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Forecast", bar.getTabAt(0).getText());
        assertEquals("Reports", bar.getTabAt(1).getText());
        assertEquals("Routes", bar.getTabAt(2).getText());
        ListView menu = activity.findViewById(android.R.id.list);
        assertEquals("Home", texts(menu.getAdapter().getView(0, null, menu)).get(0));
        assertEquals(10, menu.getAdapter().getCount());
        AlertDialog chooser = latestDialog(AlertDialog.class);
        assertTrue(chooser.isShowing());
        assertEquals(4, chooser.getListView().getAdapter().getCount());
    }

    @Test
    public void choosingRegionStoresPostsAndReloadsForecast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView forecast = activity.findViewById(R.id.forecastListView);
        waitUntil(() -> forecast.getAdapter() != null);
        // Position and id are both 1. The server records the choice one higher, as "2", which is
        // checked below.
        latestDialog(AlertDialog.class).getListView().performItemClick(null, 1, 1);
        waitUntil(() -> rows(forecast).toString().contains("Grandvalira"));

        assertEquals(1, UserDefaultsHelper.getMainRegion());
        assertFalse(UserDefaultsHelper.getMainRegionShowAlert());
        // The post runs in the background, so it is awaited on its own rather than assumed done
        // with the forecast reload.
        waitUntil(() -> "2".equals(api.mainRegionOf(UserDefaultsHelper.getDeviceId())));
        List<List<String>> rows = rows(forecast);
        // period row, snowmap row, then the Pyrenees' top-snow areas only
        assertFalse(rows.toString().contains("Chamonix"));
        assertEquals("Next 3 days", rows.get(0).get(0));
    }
}
