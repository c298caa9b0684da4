/*
 * Logs each posted and removed status-bar notification under the ServiceLive tag and does nothing
 * else with the notification.
 */
package com.vellerix.cm.service;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

/**
 * The notification listener API first appears at this Android level, so the class is marked for
 * it.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ServiceLive extends NotificationListenerService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i("ServiceLive", "onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("ServiceLive", "onNotificationRemoved");
    }
}
