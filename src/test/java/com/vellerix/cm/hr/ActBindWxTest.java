/*
 * Checks the screen reached from a worker's bind button. It shows a link, copying puts that link
 * on the clipboard, and only a resume after the copy asks the server again for a bound receiver.
 * The receiver record is added to the server's "wxReceivers" before the first resume, so that
 * resume proves no check ran before the copy.
 */
package com.vellerix.cm.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ActBindWxTest extends AppTestBase {
	@Test
	public void linkIsCopiedAndComingBackChecksAgain() {
		ActWorker worker = ActWorkerTest.openWorker(0);
		worker.findViewById(R.id.haw_bt_bind_wx).performClick();
		Intent next = shadowOf(worker).getNextStartedActivity();
		// setup runs create, start and resume, and the controller is kept so the same instance can
		// be paused and resumed later.
		ActivityController<ActBindWx> controller = Robolectric.buildActivity(ActBindWx.class, next).setup();
		ActBindWx bind = controller.get();
		TextView link = bind.findViewById(R.id.fa_tv_link);
		waitFor(() -> link.getText().length() > 0);
		assertTrue(link.getText().toString(), link.getText().toString().contains("&redirect_uri=https://")
				&& link.getText().toString().contains("sid=0@@@5@@@11@@@0&"));

		// The receiver is bound elsewhere (the link opened in WeChat).
		JsonObject receiver = new JsonObject();
		receiver.addProperty("uid", 10);
		receiver.addProperty("nickname", "南门小张");
		server.list("wxReceivers").add(receiver);
		controller.pause().resume();// not copied yet: no new check
		// Idling the main looper runs whatever the resume posted; the bind view is still visible,
		// so no check was made.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bind.findViewById(R.id.fa_v_bind).getVisibility());

		bind.findViewById(R.id.fa_bt_copy).performClick();
		ClipboardManager cbm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link.getText().toString(), cbm.getText().toString());
		assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		// After the copy, the resume fetches the receiver, hides the bind view and shows the
		// receiver's nickname in the account view.
		waitFor(() -> bind.findViewById(R.id.fa_v_account).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, bind.findViewById(R.id.fa_v_bind).getVisibility());
		assertEquals("南门小张", ((TextView) bind.findViewById(R.id.fa_tv_account)).getText().toString());
	}
}
