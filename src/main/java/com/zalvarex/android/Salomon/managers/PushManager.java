package com.zalvarex.android.Salomon.managers;

import com.onesignal.OneSignal;
import com.zalvarex.android.Salomon.helpers.StringHelper;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;

/**
 * Manage the registers tags to for the pushs notification of the app
 */
public class PushManager {

    /**
     * This pushes all stored notification settings to OneSignal, for example at start-up, so the
     * tags match local preferences.
     */
    public static void initNotifications() {
        setPowderAlertEnabled(UserDefaultsHelper.getPushPowderAlertEnabled());
        setFreeskiTVEnabled(UserDefaultsHelper.getPushFreeskiTVEnabled());
        setActivityEnabled(UserDefaultsHelper.getPushActivityEnabled());
        setMainRegion(UserDefaultsHelper.getMainRegionForServer());
    }

    /**
     * Register the regionId to receive the push notifications.
     * @param regionId
     */
    public static void setMainRegion(int regionId) {
        // For regionId 12 the tag value is "MainRegion12".
        OneSignal.sendTag("mainRegion", "MainRegion" + String.valueOf(regionId));
    }

    /**
     * Register the facebook id to receive the push notifications to that one.
     * @param facebookId
     */
    public static void setFacebookId(String facebookId) {
        // Tagging is skipped when facebookId is null or filterEmptyString returns null for it; the
        // tag is deleted instead.
        if ((facebookId != null) && (StringHelper.filterEmptyString(facebookId) != null)) {
            OneSignal.sendTag("fbUserId", facebookId);
        } else
            OneSignal.deleteTag("fbUserId");
    }

    /**
     * Registers to receives push notifications of the given report id.
     * @param reportId
     */
    public static void setReportId(int reportId) {
        // The tag key is built per report: reportId 5 gives key "reportId_5" with value "1".
        OneSignal.sendTag("reportId_" + String.valueOf(reportId), "1");
    }

    /**
     * Sets in the one signal notification the powder alert setting.
     * @param enabled
     */
    public static void setPowderAlertEnabled(boolean enabled) {
        setNotificationEnabled("powderAlert", enabled);
    }

    /**
     * Sets in the one signal notification the freeski TV setting.
     * @param enabled
     */
    public static void setFreeskiTVEnabled(boolean enabled) {
        setNotificationEnabled("freeskiTV", enabled);
    }

    /**
     * Sets in the one signal notification the activity setting.
     * @param enabled
     */
    public static void setActivityEnabled(boolean enabled) {
        setNotificationEnabled("activity", enabled);
    }

    /**
     * Set in the one signal notification the given name with the
     * enabled setting.
     * @param name
     * @param enabled
     */
    private static void setNotificationEnabled(String name, boolean enabled) {
        // OneSignal tags are strings, so true is sent as "1" and false as "0".
        OneSignal.sendTag(name, String.valueOf(enabled ? 1 : 0));
    }

}
