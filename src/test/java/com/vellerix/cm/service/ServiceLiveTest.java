/*
 * Checks that the manifest declares ServiceLive as the app's one notification listener, guarded by
 * the bind permission, and that a Robolectric-built instance logs exactly one line per posted and
 * removed callback, in call order.
 */
package com.vellerix.cm.service;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.service.notification.NotificationListenerService;

import com.vellerix.cm.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ServiceLiveTest extends AppTestBase {
	@Test
	public void registeredListenerLogsPostedAndRemovedNotifications() {
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
				new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage("com.vellerix.cm"), 0);
		assertEquals(1, found.size());
		assertEquals(ServiceLive.class.getName(), found.get(0).serviceInfo.name);
		assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, found.get(0).serviceInfo.permission);

		ServiceLive service = Robolectric.buildService(ServiceLive.class).create().get();
		// Null notifications are passed, so both callbacks must log without touching their
		// argument.
		service.onNotificationPosted(null);
		service.onNotificationRemoved(null);
		List<String> logged = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ServiceLive")) {
			logged.add(item.msg);
		}
		// List equality checks order too, and any extra message under this tag fails the test.
		assertEquals(List.of("onNotificationPosted", "onNotificationRemoved"), logged);
	}
}
