// Stand-in for the OneSignal push SDK's notification (see OneSignal.java).
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
