/*
 * Wraps one Google Analytics Tracker shared across the app. startTracker builds it once from the
 * global_tracker configuration, and trackPageview and trackEvent send screen-view and event hits
 * through it. The string constants supply the screen paths and event names that callers pass in.
 * startTracker must run before either tracking method, since both use the tracker directly.
 */
package com.zalvarex.android.Salomon.managers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalvarex.android.Salomon.R;

/**
 * This class manages the data that will send to google analytics from the app
 */
public class GoogleAnalyticsManager {

    //Instantiation
    private static GoogleAnalyticsManager _sharedInstance;

    /**
     * Private so the class is only reached through getSharedInstance.
     */
    private GoogleAnalyticsManager() {}

    /**
     * Lazily creates the one shared instance; synchronized so two threads making the first call
     * don't each create one.
     */
    public static synchronized GoogleAnalyticsManager getSharedInstance() {
        if (_sharedInstance == null)
            _sharedInstance = new GoogleAnalyticsManager();
        return _sharedInstance;
    }

    //Tracker
    private Tracker mTracker;

    /**
     * Start the Google analytics tracker if it isn't.
     * @param context
     */
    public void startTracker(Context context) {
        // Later calls keep the first tracker, so the context passed to them is not used.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            // The tracker's property id and options come from the global_tracker XML resource.
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
    }

    /**
     * Sends a pageview to google analytics with the given argument as path.
     * @param path
     */
    public void trackPageview(String path) {
        // The screen name is set on the tracker itself, so it stays attached to later hits from
        // this tracker, events included, until another pageview replaces it.
        mTracker.setScreenName(path);
        // The builder adds no fields of its own here; the hit carries the screen name set just
        // above.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Sends an event to google analytics with the given arguments.
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public void trackEvent(String category, String action, String label, long value) {
        // Builds one event hit with a numeric value. For example, trackEvent(REPORT_EVENT_NAME,
        // REPORT_ADD_ACTION, label, 1) records one Report/Add event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    //Pageview constants
    public static final String APPLICATION_LAUNCH_PAGEVIEW = "/android/";
    /**
     * These route paths begin with /iphone/ rather than /android/, so their views are reported
     * under that prefix.
     */
    public static final String ROUTES_VIEW = "/iphone/routes";
    public static final String ROUTES_AREA_VIEW = "/iphone/routes/area";
    public static final String ROUTE_VIEW = "/iphone/routes/route";
    public static final String AREA_PAGEVIEW = "/android/area";
    public static final String FORECAST_PAGEVIEW = "/android/forecast";
    public static final String FORECAST_PERIOD_PAGEVIEW = "/android/forecast/period";
    public static final String AREA_SNOWMAPS_PERIOD_PAGEVIEW = "/android/area/snowmaps/period";
    public static final String AREA_AVALANCHE_BULLETIN_PAGEVIEW = "/android/area/avalanche_bulletin";
    public static final String FORECAST_POWDERALERT_PAGEVIEW = "/android/forecast/powderalert";
    public static final String REPORTS_PAGEVIEW = "/android/reports";
    public static final String AREA_WEBCAMS_PAGEVIEW = "/android/area/webcams";
    public static final String AREAS_PAGEVIEW = "/android/areas";
    public static final String SNOWMAPS_PERIOD_PAGEVIEW = "/android/snowmaps/period";
    public static final String SNOWMAPS_PAGEVIEW = "/android/snowmaps";
    public static final String SETTINGS_PAGEVIEW = "/android/settings";
    public static final String REPORT_LOCATIONS_PAGEVIEW = "/android/report/locations";
    public static final String REPORT_CAMERA_PAGEVIEW = "/android/report/camera";
    public static final String REPORT_DETAILS_PAGEVIEW = "/android/report/details";
    public static final String ABOUT_PAGEVIEW = "/android/about";
    public static final String SETTINGS_REGIONS_PAGEVIEW = "/android/settings/regions";
    public static final String SETTINGS_MEASUREMENT_PAGEVIEW = "/android/settings/measurement";
    public static final String SETTINGS_FAVORITES_PAGEVIEW = "/android/settings/favorites";
    public static final String REPORTS_COMMENTS_PAGEVIEW = "/android/reports/comments";
    public static final String AREA_REPORTS_PAGEVIEW = "/android/area/reports";
    public static final String FORECAST_WEATHER_LOCATION = "/android/forecast/weather_location";
    public static final String AREA_REPORTS_COMMENTS_PAGEVIEW = "/android/area/reports/comments";
    public static final String SALOMON_PRODUCTS_PAGEVIEW = "/android/salomon/products";
    public static final String SALOMON_TEAM_PAGEVIEW = "/android/salomon/team";
    public static final String SALOMON_FREESKI_TV_PAGEVIEW = "/android/salomon/freeski_tv";

    //Event constants
    public static final String REPORT_EVENT_NAME = "Report";
    public static final String REPORT_ADD_ACTION = "Add";

}
