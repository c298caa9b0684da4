/*
 * Covers the worker detail screen: what it shows, that it keeps the account it fetched, copying
 * the account, editing the worker and resetting the password. openWorker goes through
 * ActHrTest.openHr, taps a row and builds ActWorker from the intent that tap started. box reads a
 * check box from the latest dialog. The server's "workers" and "users" records are read to see
 * what each action sent.
 */
package com.vellerix.cm.hr;

import static com.vellerix.cm.hr.ActHrTest.click;
import static com.vellerix.cm.hr.ActHrTest.dialog;
import static com.vellerix.cm.hr.ActHrTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActWorkerTest extends AppTestBase {
	/** Opens the list and taps the worker at the position; returns the detail screen. */
	static ActWorker openWorker(int position) {
		ActHr hr = ActHrTest.openHr();
		ListView lv = list(hr);
		// Later builds skip the list and pass the row position directly as extra "A".
		lv.performItemClick(null, position, position);
		Intent next = shadowOf(hr).getNextStartedActivity();
		return Robolectric.buildActivity(ActWorker.class, next).setup().get();
	}

	private static CheckBox box(int id) {
		return (CheckBox) dialog().findViewById(id);
	}

	@Test
	public void detailShowsWorkerAndFetchesAccountOnce() {
		ActWorker worker = openWorker(0);
		TextView account = worker.findViewById(R.id.haw_tv_account);
		waitFor(() -> account.getText().length() > 0);
		assertTrue(texts(worker), texts(worker).matches("(?s).*李四\n.*配送员\n.*13800000011\n.*lisi\n.*提成比例：80%\n"
				+ ".*周一、周二、周三、周四、周五\n.*5单/30分钟\n.*4\n.*17\n.*4\n.*"));
		// After the account is renamed on the server, a fresh screen for the same worker still
		// shows "lisi", so the account is fetched once and then reused.
		server.find("users", "uid", 11).addProperty("account", "renamed");
		Intent again = new Intent().putExtra("A", 0);
		ActWorker reopened = Robolectric.buildActivity(ActWorker.class, again).setup().get();
		assertEquals("lisi", ((TextView) reopened.findViewById(R.id.haw_tv_account)).getText().toString());

		account.performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		ClipboardManager cbm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("lisi", cbm.getText().toString());

		// For the worker at position 1 the score view is hidden, and the days and limit lines read
		// every day and none.
		ActWorker unscored = Robolectric.buildActivity(ActWorker.class, new Intent().putExtra("A", 1)).setup().get();
		assertEquals(View.GONE, unscored.findViewById(R.id.haw_v_score).getVisibility());
		assertTrue(texts(unscored), texts(unscored).contains("每天\n") && texts(unscored).contains("无\n"));
	}

	@Test
	public void editKeepsShareLimitAndWeekdaysOnSuccess() {
		ActWorker worker = openWorker(0);
		worker.findViewById(R.id.haw_tv_modify).performClick();
		assertEquals("80", ((EditText) dialog().findViewById(R.id.hda_et_radio)).getText().toString());
		assertTrue(box(R.id.hda_cb_monday).isChecked() && box(R.id.hda_cb_friday).isChecked() && box(R.id.hda_cb_num).isChecked());
		assertFalse(box(R.id.hda_cb_saturday).isChecked() || box(R.id.hda_cb_sunday).isChecked());
		((EditText) dialog().findViewById(R.id.hda_et_radio)).setText("");
		// An empty ratio and a lone dot both get the same range toast, and the dialog stays open.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("提成比例须在0到100之间", ShadowToast.getTextOfLatestToast());
		// Both toasts have the same text, so the reset makes the second check depend on a new
		// toast.
		ShadowToast.reset();
		((EditText) dialog().findViewById(R.id.hda_et_radio)).setText(".");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("提成比例须在0到100之间", ShadowToast.getTextOfLatestToast());
		((EditText) dialog().findViewById(R.id.hda_et_radio)).setText("90");
		box(R.id.hda_cb_monday).setChecked(false);
		box(R.id.hda_cb_saturday).setChecked(true);
		box(R.id.hda_cb_sunday).setChecked(true);
		box(R.id.hda_cb_num).setChecked(false);
		AlertDialog edit = dialog();
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !edit.isShowing());

		JsonObject w = server.find("workers", "id", 1);
		// Calendar runs SUNDAY = 1 to SATURDAY = 7, so Tuesday through Sunday give
		// 8|16|32|64|128|2 = 250, with Monday's bit (4) cleared.
		assertEquals(8 | 16 | 32 | 64 | 128 | 2, w.get("weekday").getAsInt());
		// Unchecking the limit box removes "num" from the record instead of storing a value.
		assertFalse(w.has("num"));
		assertEquals(0.9, w.get("taxRadio").getAsDouble(), 1e-6);
		assertTrue(texts(worker), texts(worker).contains("提成比例：90%\n") && texts(worker).contains("周二、周三、周四、周五、周六、周日\n")
				&& texts(worker).contains("无\n"));
		assertEquals(Activity.RESULT_OK, shadowOf(worker).getResultCode());

		// With the id changed, the next edit finds no record for worker 1.
		w.addProperty("id", 99);// gone from the server: a refused edit keeps what is shown
		worker.findViewById(R.id.haw_tv_modify).performClick();
		box(R.id.hda_cb_monday).setChecked(true);
		AlertDialog refused = dialog();
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !refused.isShowing());
		// The refused edit leaves Monday off the shown days, even though it was checked in the
		// dialog.
		assertTrue(texts(worker), texts(worker).contains("周二、周三、周四、周五、周六、周日\n"));
	}

	@Test
	public void resetPasswordAsksAndShowsSuccess() {
		server.find("users", "uid", 11).addProperty("passwd", "secret");
		ActWorker worker = openWorker(0);
		worker.findViewById(R.id.haw_tv_reset_passwd).performClick();
		AlertDialog ask = dialog();
		assertEquals("确定重置该员工的登录密码吗？", shadowOf(ask).getMessage().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> dialog() != ask);
		assertEquals("密码已重置", shadowOf(dialog()).getMessage().toString());
		// The reset replaces the password set at the start with the value checked here.
		assertEquals("123456", server.find("users", "uid", 11).get("passwd").getAsString());
	}
}
