// Stand-in for the OneSignal push SDK, which no registry serves. It keeps the handlers and tags
// the app hands it; there is no push service behind it.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static class Builder {
        NotificationReceivedHandler receivedHandler;
        NotificationOpenedHandler openedHandler;

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        /** Nothing is displayed here, in focus or not. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
            builder = this;
        }
    }

    private static Builder builder;
    private static final String userId = UUID.randomUUID().toString();
    private static final Map<String, String> tags = new HashMap<>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** The device counts as registered at once, under an id made on this device. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(userId, "local-" + userId);
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
    }

    public static Map<String, String> getTags() {
        return new HashMap<>(tags);
    }

    /** Delivers a notification the user opened, with its additional data, to the kept handlers. */
    public static void openNotification(JSONObject additionalData) {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = additionalData;
        if (builder == null) return;
        if (builder.receivedHandler != null) builder.receivedHandler.notificationReceived(notification);
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        if (builder.openedHandler != null) builder.openedHandler.notificationOpened(result);
    }
}
