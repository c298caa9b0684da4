/*
 * Sends push messages as broadcasts and checks the new-order path. The first tab shows the pushed
 * order, a ring plays, and ServiceNewOrder starts and speaks once text-to-speech is ready.
 * recordSounds has Robolectric's media player add each source it opens to played, so the ring
 * chosen in settings can be checked. push builds the intent the push library delivers for a custom
 * message.
 */
package com.vellerix.cm.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.activity.ActMain;
import com.vellerix.cm.activity.ChangeRingActivity;
import com.vellerix.cm.service.ServiceNewOrder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import cn.jpush.android.api.JPushInterface;

public class PushMessageReceiverTest extends AppTestBase {
	/** The sounds played, as the media player was given them. */
	private final List<DataSource> played = new ArrayList<>();

	private void recordSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
	}

	/** A custom message as the push service delivers it. */
	private static void push(String message) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.vellerix.cm")
				.setPackage("com.vellerix.cm").putExtra(JPushInterface.EXTRA_MESSAGE, message);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		waitFor(() -> true);
	}

	private static DataSource ring(int type) {
		return DataSource.toDataSource(RuntimeEnvironment.getApplication(), RingtoneManager.getDefaultUri(type));
	}

	@Test
	public void newOrderIsShownInTheFirstTabRungAndEachOneSpoken() throws Exception {
		ActMain main = signIn();
		Application app = RuntimeEnvironment.getApplication();
		waitFor(() -> texts(main).contains("陈一"));
		// The pushed id names an order on the server, so a copy of order 1001 with a new id, sn
		// and name replaces the first order there.
		JsonObject order = server.find("orders", "id", 1001).deepCopy();
		order.addProperty("id", 1007);
		order.addProperty("sn", 17);
		order.addProperty("name", "新客");
		server.list("orders").set(0, order);
		// No media is registered, so the ring can't be opened: the order is still shown and spoken.
		push("{\"orderId\":1007,\"orderType\":60,\"orderCourId\":77}");
		waitFor(() -> texts(main).contains("新客"));
		// The pushed order takes the place of the earlier one in the first tab.
		assertFalse(texts(main).contains("陈一"));
		assertEquals(ServiceNewOrder.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The next order rings, and the running service is stopped and created anew to speak again.
		recordSounds();
		push("{\"orderId\":1008,\"orderType\":60,\"orderCourId\":78}");
		// Now that sources are recorded, the default ring heard is the notification sound.
		assertEquals(List.of(ring(RingtoneManager.TYPE_NOTIFICATION)), played);
		// Two stopped services are queued; the first is discarded, and the second is
		// ServiceNewOrder, stopped before it is started again.
		shadowOf(app).getNextStoppedService();
		assertEquals(ServiceNewOrder.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent started = shadowOf(app).getNextStartedService();
		// Creating the service from the started intent makes its TextToSpeech the last instance
		// made.
		ServiceController<ServiceNewOrder> service = Robolectric.buildService(ServiceNewOrder.class, started).create();
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertNull(tts.getLastSpokenText());// spoken once the engine is ready
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("you have a new order", tts.getLastSpokenText());
		service.destroy();
		assertTrue(tts.isShutdown());

		// A message that is not JSON is only logged.
		push("new order");
		// The non-JSON push plays nothing more and starts no service.
		assertEquals(1, played.size());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void ringChosenInSettingsIsKeptAndRingsTheNextOrder() {
		recordSounds();
		ActMain main = signIn();
		main.findViewById(R.id.am_tv_tab_04).performClick();
		waitFor(() -> main.findViewById(R.id.mt4_tv_change_ring) != null);
		main.findViewById(R.id.mt4_tv_change_ring).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		ChangeRingActivity act = Robolectric.buildActivity(ChangeRingActivity.class, next).setup().get();
		ListView lv = act.findViewById(R.id.acr_lv);
		// Position 0 is checked when no ring has been chosen.
		assertEquals(0, lv.getCheckedItemPosition());
		// Choosing item 2 and finishing stores the choice, and a new instance of the screen shows
		// it again.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		act.finish();

		ChangeRingActivity again = Robolectric.buildActivity(ChangeRingActivity.class, next).setup().get();
		assertEquals(2, ((ListView) again.findViewById(R.id.acr_lv)).getCheckedItemPosition());
		push("{\"orderId\":1008,\"orderType\":60,\"orderCourId\":78}");
		// Item 2 plays the alarm sound for the next order.
		assertEquals(List.of(ring(RingtoneManager.TYPE_ALARM)), played);
	}
}
