/*
 * Stores app settings in a private SharedPreferences file named "userPreferences". Every getter
 * gives a default when its key is missing, and every setter commits synchronously. The device id
 * and the measurement system are created on first read and saved, so later reads return the same
 * value. Setting the main region or the Facebook id also forwards the new value to PushManager.
 * initUserMapType and initPushSettings seed values only when their keys are absent, and until they
 * run the push getters report false.
 */
package com.zalvarex.android.Salomon.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.zalvarex.android.Salomon.MainApplication;
import com.zalvarex.android.Salomon.enums.Measurement;
import com.zalvarex.android.Salomon.managers.PushManager;
import com.zalvarex.android.Salomon.utils.StringUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class UserDefaultsHelper
{
    // Device

    public static final String  DEVICE_ID_KEY = "deviceId";
    public static final String DEVICE_TOKEN_KEY = "deviceToken";

    /**
     * These strings are the on-disk key names, so renaming one makes values already saved under
     * the old name unreachable.
     */
    private static final String MAIN_REGION_SHOW_ALERT_KEY = "mainRegionShowAlert";
    private static final String MAIN_REGION_KEY = "mainRegion";
    private static final String FORECAST_PERIOD_KEY = "forecastPeriod";
    private static final String MEASUREMENT_KEY = "measurement";

    // Facebook

    private static final String FACEBOOK_ID_KEY = "facebookId";
    private static final String FACEBOOK_ACCESS_TOKEN_KEY = "facebookAccessToken";
    private static final String FACEBOOK_NAME_KEY = "facebookName";
    private static final String FACEBOOK_EMAIL_KEY = "facebookEmail";

    private static final String USER_MAP_TYPE = "userMapType";

    private static final String PUSH_POWDER_ALERT_KEY = "pushPowderAlert";
    private static final String PUSH_FREESKI_TV_KEY = "pushFreeskiTV";
    private static final String PUSH_ACTIVITY_KEY = "pushActivity";

    private static SharedPreferences _getSharedPreferences()
    {
        Context context = MainApplication.getContext();

        // The preferences are fetched by name on each call; MODE_PRIVATE keeps the file readable
        // only by this app.
        return context.getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
    }

    // Device

    public static String getDeviceId()
    {
        SharedPreferences prefs = _getSharedPreferences();
        String device_id = prefs.getString(DEVICE_ID_KEY, null);

        // With no stored id, one is generated as the MD5 of the OS release, ANDROID_ID and the
        // current date-time text, then saved so it is not regenerated.
        if (device_id == null)
        {
            Context context = MainApplication.getContext();
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The date-time text uses the default locale's formatting and changes every second, so
            // two devices with the same release and ANDROID_ID still get different ids.
            String dt_string = DateFormat.getDateTimeInstance().format(new Date());

            device_id = StringUtils.md5(Build.VERSION.RELEASE + "-" + android_id + "-" + dt_string);

            SharedPreferences.Editor editor = _getSharedPreferences().edit();
            editor.putString(DEVICE_ID_KEY, device_id);
            // commit writes synchronously and returns a success flag, which is ignored here.
            editor.commit();
        }

        return device_id;
    }

    public static String getDeviceType()
    {
        return "2";
    }

    public static String getDeviceToken()
    {
        // Returns an empty string, not null, when no token has been saved.
        return _getSharedPreferences().getString(DEVICE_TOKEN_KEY, "");
    }

    public static void setDeviceToken(String token)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();
        editor.putString(DEVICE_TOKEN_KEY, token);
        editor.commit();
    }

    // Main region

    public static Boolean getMainRegionShowAlert()
    {
        // Defaults to true until the user changes it.
        return _getSharedPreferences().getBoolean(MAIN_REGION_SHOW_ALERT_KEY, true);
    }

    public static void setMainRegionShowAlert(Boolean showAlert)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();
        editor.putBoolean(MAIN_REGION_SHOW_ALERT_KEY, showAlert);
        editor.commit();
    }

    public static int getMainRegion()
    {
        return _getSharedPreferences().getInt(MAIN_REGION_KEY, 0);
    }

    public static int getMainRegionForServer()
    {
        // The server counts regions from one higher than the local index, so local 0 becomes 1.
        return getMainRegion() + 1;
    }

    public static void setMainRegion(int region_index)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();
        editor.putInt(MAIN_REGION_KEY, region_index);
        editor.commit();

        // This runs after the commit because getMainRegionForServer reads the value just stored.
        PushManager.setMainRegion(getMainRegionForServer());
    }

    // Forecast period

    public static int getForecastPeriod()
    {
        return _getSharedPreferences().getInt(FORECAST_PERIOD_KEY, 0);
    }

    public static void setForecastPeriod(int forecastPeriod)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();
        editor.putInt(FORECAST_PERIOD_KEY, forecastPeriod);
        editor.commit();
    }

    // Measurements

    private static boolean getUsesMetrics()
    {
        String countryCodeValue = Locale.getDefault().getCountry();
        // Only the country codes US, LR and MM count as non-metric; every other code, including an
        // unset one, counts as metric.
        return (!countryCodeValue.equals("US") && !countryCodeValue.equals("LR") && !countryCodeValue.equals("MM"));
    }

    public static Measurement getMeasurement()
    {
        Measurement returnValue = null;

        // -1 marks "never saved" and cannot collide with an enum ordinal.
        int savedValue = _getSharedPreferences().getInt(MEASUREMENT_KEY, -1);

        // The stored value is an enum ordinal, so reordering Measurement's constants changes what
        // saved values mean.
        if (savedValue != -1)
            returnValue = Measurement.values()[savedValue];
        else
        {
            boolean usesMetric = getUsesMetrics();

            // The locale-derived choice is saved, so a later locale change does not switch the
            // unit system by itself.
            if (usesMetric)
            {
                setMeasurement(Measurement.Metric);
                returnValue = Measurement.Metric;
            }
            else
            {
                setMeasurement(Measurement.Imperial);
                returnValue = Measurement.Imperial;
            }
        }

        return returnValue;
    }

    public static void setMeasurement(Measurement measurement)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();
        editor.putInt(MEASUREMENT_KEY, measurement.ordinal());
        editor.commit();
    }

    // Facebook data

    public static String getFacebookId()
    {
        // The Facebook getters return null when nothing has been stored.
        return _getSharedPreferences().getString(FACEBOOK_ID_KEY, null);
    }

    public static String getFacebookAccessToken()
    {
        return _getSharedPreferences().getString(FACEBOOK_ACCESS_TOKEN_KEY, null);
    }

    public static String getFacebookName()
    {
        return _getSharedPreferences().getString(FACEBOOK_NAME_KEY, null);
    }

    public static String getFacebookEmail()
    {
        return _getSharedPreferences().getString(FACEBOOK_EMAIL_KEY, null);
    }

    public static void setFacebookId(String facebookId, String name, String email, String accessToken)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();

        // All four values go into one commit, and PushManager is then told only the id.
        editor.putString(FACEBOOK_ID_KEY, facebookId);
        editor.putString(FACEBOOK_NAME_KEY, name);
        editor.putString(FACEBOOK_EMAIL_KEY, email);
        editor.putString(FACEBOOK_ACCESS_TOKEN_KEY, accessToken);

        editor.commit();

        PushManager.setFacebookId(facebookId);
    }

    // User map

    public static void initUserMapType(int userMapType)
    {
        SharedPreferences prefs = _getSharedPreferences();

        // Seeds the value only when the key is absent, so a user's choice survives; before
        // seeding, the getter returns the terrain type.
        if (!prefs.contains(USER_MAP_TYPE))
            setUserMapType(userMapType);
    }

    public static int getUserMapType()
    {
        // Falls back to the terrain map type until a type is stored.
        return _getSharedPreferences().getInt(USER_MAP_TYPE, GoogleMap.MAP_TYPE_TERRAIN);
    }

    public static void setUserMapType(int userMapType)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();
        editor.putInt(USER_MAP_TYPE, userMapType);
        editor.commit();
    }

    // Push - initial setup

    public static void initPushSettings()
    {
        SharedPreferences prefs = _getSharedPreferences();

        // Only the powder alert key is checked as the "already seeded" marker, so once it exists
        // the other two keys are left as they are.
        if (!prefs.contains(PUSH_POWDER_ALERT_KEY))
        {
            setPushPowderAlertEnabled(true);
            setPushFreeskiTVEnabled(true);
            setPushActivityEnabled(true);
        }
    }

    // Push - powder alert

    public static boolean getPushPowderAlertEnabled()
    {
        // Defaults to false, so all three push getters report disabled until initPushSettings has
        // seeded them.
        return _getSharedPreferences().getBoolean(PUSH_POWDER_ALERT_KEY, false);
    }

    public static void setPushPowderAlertEnabled(boolean enabled)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();
        editor.putBoolean(PUSH_POWDER_ALERT_KEY, enabled);
        editor.commit();
    }

    // Push - Freeski TV

    public static boolean getPushFreeskiTVEnabled()
    {
        return _getSharedPreferences().getBoolean(PUSH_FREESKI_TV_KEY, false);
    }

    public static void setPushFreeskiTVEnabled(boolean enabled)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();
        editor.putBoolean(PUSH_FREESKI_TV_KEY, enabled);
        editor.commit();
    }

    // Push - activity

    public static boolean getPushActivityEnabled()
    {
        return _getSharedPreferences().getBoolean(PUSH_ACTIVITY_KEY, false);
    }

    public static void setPushActivityEnabled(boolean enabled)
    {
        SharedPreferences.Editor editor = _getSharedPreferences().edit();
        editor.putBoolean(PUSH_ACTIVITY_KEY, enabled);
        editor.commit();
    }
}
