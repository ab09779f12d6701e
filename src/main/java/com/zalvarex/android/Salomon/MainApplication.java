/*
 * Sets up app-wide services when the process starts and turns opened push notifications into a
 * launch of MainActivity. onCreate first stores the application in a static field, which
 * getContext and handleRemoteNotification read later. It then initializes crash reporting, the
 * local database, the Facebook SDK and user sync, the default map type and push settings,
 * OneSignal and analytics. When OneSignal reports its IDs, PushManager is initialized and the
 * registration ID is saved as the device token. An opened notification's "type" and "reportId"
 * values become intent extras.
 */
package com.zalvarex.android.Salomon;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.GoogleMap;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.zalvarex.android.Salomon.helpers.UserDefaultsHelper;
import com.zalvarex.android.Salomon.managers.DatabaseManager;
import com.zalvarex.android.Salomon.managers.FacebookManager;
import com.zalvarex.android.Salomon.managers.GoogleAnalyticsManager;
import com.zalvarex.android.Salomon.managers.PushManager;
import com.zalvarex.android.Salomon.ui.activities.MainActivity;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends Application {

	private static Context mContext;
	
	public void onCreate(){
		super.onCreate();
		// Assigned before any other setup, so code that calls getContext during startup gets a
		// non-null value.
		mContext = this;
		Fabric.with(this, new Crashlytics());

		DatabaseManager.getSharedInstance().init();
		
		// The SDK is initialized before the user-data sync and activateApp that follow.
		FacebookSdk.sdkInitialize(getApplicationContext());
		FacebookManager.sharedInstance().syncFacebookUserData(null);
		AppEventsLogger.activateApp(this);
		UserDefaultsHelper.initUserMapType(GoogleMap.MAP_TYPE_TERRAIN);
		UserDefaultsHelper.initPushSettings();
		OneSignal.startInit(this)
			  .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
				@Override
				public void notificationReceived(OSNotification notification) {

				}
			  })
			  .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
				@Override
				public void notificationOpened(OSNotificationOpenResult result) {
					// The opened-notification callback is the only path into
					// handleRemoteNotification.
					MainApplication.handleRemoteNotification(result.notification);
				}
			  })
			  .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
			  .init();
		OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
			@Override
			public void idsAvailable(String userId, String registrationId) {
				PushManager.initNotifications();
				UserDefaultsHelper.setDeviceToken(registrationId);
			}
		});


		GoogleAnalyticsManager.getSharedInstance().startTracker(getApplicationContext());
		GoogleAnalyticsManager.getSharedInstance().trackPageview(GoogleAnalyticsManager.APPLICATION_LAUNCH_PAGEVIEW);
	}
	
	public static Context getContext() {
		return mContext;
	}

	private static void handleRemoteNotification(OSNotification notification) {
		if (notification != null && notification.payload != null) {
			// notification payload
			OSNotificationPayload payload = notification.payload;
			if (payload != null) {
				// additional data
				JSONObject additionalData = payload.additionalData;
				// -1 marks a missing or non-integer value. For example, additional data {"type":2}
				// gives nType 2 and nReport -1.
				int nType = -1;
				int nReport = -1;

				if (additionalData != null) {
					// Each key is parsed in its own try, so a bad "type" does not lose a valid
					// "reportId".
					try {
						nType = additionalData.getInt("type");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						nReport = additionalData.getInt("reportId");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra("notificationType", nType);
				intent.putExtra("reportId", nReport);
				intent.setClass(mContext, MainActivity.class);
				// NEW_TASK is needed because the start comes from the application context rather
				// than an activity. REORDER_TO_FRONT brings an existing MainActivity forward
				// instead of stacking another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(intent);
			}
		}
	}


}
