/*
 * Exercises the staff screen: the worker list with the station's share ratios, account search, the
 * add-worker dialog and the long-press actions. Its static helpers are shared with ActWorkerTest.
 * openHr opens the screen from the third tab and waits for the list adapter. dialog returns the
 * latest shown dialog, click presses one of its buttons and idles the main looper so the handlers
 * run, and type fills a field of that dialog. workerOf finds a server worker by uid and returns
 * null when none matches.
 */
package com.vellerix.cm.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ActHrTest extends AppTestBase {
	/** Signs in, opens the management tab's entry and waits for the worker list. */
	static ActHr openHr() {
		ActHr hr = openFromTab03(R.id.mt3_hr, ActHr.class);
		waitFor(() -> list(hr).getAdapter() != null);
		return hr;
	}

	static ListView list(ActHr hr) {
		return hr.findViewById(R.id.id_hr_lv_workers);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	private static JsonObject workerOf(long uid) {
		for (JsonElement e : server.list("workers")) {
			if (e.getAsJsonObject().get("uid").getAsLong() == uid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static void search(ActHr hr, String account) {
		// The dialog shown before the search is kept, so the wait ends only once the search has
		// shown a different one.
		AlertDialog before = dialog();
		((EditText) hr.findViewById(R.id.ash_et_username)).setText(account);
		hr.findViewById(R.id.ash_bt_search).performClick();
		waitFor(() -> dialog() != before);
	}

	@Test
	public void listShowsStationRatiosAndWorkers() {
		signIn();
		ActHr hr = Robolectric.buildActivity(ActHr.class).setup().get();
		// The wait needs both the adapter and the 80% ratio text, so the ratio header is filled
		// before the rows are read.
		waitFor(() -> list(hr).getAdapter() != null && texts(hr).contains("80%"));
		// populateItems makes the ListView create its row views so texts can read them.
		shadowOf(list(hr)).populateItems();
		assertTrue(texts(hr), texts(hr).contains("配送员：\n80%\n站长：\n10%\n片区经理：\n10%\n"));
		// Each row reads mark, name and role, and the first also a score; the second worker's row
		// ends without one.
		assertTrue(texts(hr), texts(hr).endsWith("1\n李四\n配送员\n4分\n2\n王五\n配送员\n"));
	}

	@Test
	public void searchAnswersFollowTheAccount() {
		ActHr hr = openHr();
		hr.findViewById(R.id.ash_bt_search).performClick();
		assertEquals("请输入要查询的账号", ShadowToast.getTextOfLatestToast());

		search(hr, "lisi");// 664
		// The message joins the worker's name, mark and role with no separators.
		assertEquals("“李四1配送员”已是本站员工", shadowOf(dialog()).getMessage().toString());
		search(hr, "zhanzhang");// 665
		assertEquals("该账号是本站的站长账号，不能添加为员工", shadowOf(dialog()).getMessage().toString());
		// An account the server doesn't know opens the add dialog in its register form, with the
		// account already filled in.
		search(hr, "newbie");// 680: a new account
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.hda_v_regist).getVisibility());
		assertEquals("newbie", ((EditText) dialog().findViewById(R.id.hda_et_account)).getText().toString());
		click(DialogInterface.BUTTON_NEGATIVE);

		// A known account not yet on staff opens the existing-user form, and confirming it adds
		// the worker.
		search(hr, "zhaoliu");// 125: the existing account
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.hda_v_exist).getVisibility());
		assertEquals("赵六", ((TextView) dialog().findViewById(R.id.hda_tv_name)).getText().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		// Adding a worker also starts another activity, so a queued start shows the add has
		// finished.
		waitFor(() -> shadowOf(hr).peekNextStartedActivity() != null);
		assertEquals(3, list(hr).getAdapter().getCount());
		// The new worker gets mark 3, and the same search now reports it as staff with that mark.
		assertEquals(3, workerOf(13).get("mark").getAsInt());
		search(hr, "zhaoliu");
		assertEquals("“赵六3配送员”已是本站员工", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void addDialogChecksFieldsAndSendsSchedule() {
		ActHr hr = openHr();
		// Each positive press below leaves the dialog open and toasts the first failing field, in
		// this order: account, name, phone, daily limit (only while its box is checked), time
		// span, ratio.
		hr.findViewById(R.id.ah_bt_new).performClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(R.id.hda_et_account, "xiaoqi");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(R.id.hda_et_name, "小七");
		type(R.id.hda_et_tel, "12345");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// Spaces in the phone number are accepted and dropped, as the stored "13800000017" shows.
		type(R.id.hda_et_tel, "138 0000 0017");
		((CheckBox) dialog().findViewById(R.id.hda_cb_num)).setChecked(true);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入每日接单上限", ShadowToast.getTextOfLatestToast());
		type(R.id.hda_et_num, "6");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("请输入时段长度", ShadowToast.getTextOfLatestToast());
		type(R.id.hda_et_time, "45");
		// A lone dot is refused as a ratio rather than read as zero.
		type(R.id.hda_et_radio, ".");
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("提成比例须在0到100之间", ShadowToast.getTextOfLatestToast());
		type(R.id.hda_et_radio, "85");
		((CheckBox) dialog().findViewById(R.id.hda_cb_monday)).setChecked(true);
		((CheckBox) dialog().findViewById(R.id.hda_cb_friday)).setChecked(true);
		// The account must not exist yet, so the user found after saving was created by this add.
		assertTrue(server.find("users", "account", "xiaoqi") == null);
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(hr).peekNextStartedActivity() != null);

		JsonObject user = server.find("users", "account", "xiaoqi");
		assertEquals("13800000017", user.get("tel").getAsString());
		JsonObject w = workerOf(user.get("uid").getAsLong());
		// java.util.Calendar has MONDAY = 2 and FRIDAY = 6, so this is 4 + 64 = 68.
		assertEquals(68, w.get("weekday").getAsInt());// 1<<MONDAY | 1<<FRIDAY
		assertEquals(6, w.get("num").getAsInt());
		assertEquals(45, w.get("timeSpan").getAsInt());
		// The ratio is typed as a percentage and stored as a fraction, so 85 becomes 0.85.
		assertEquals(0.85, w.get("taxRadio").getAsDouble(), 1e-6);
		assertFalse(dialog().isShowing());
		assertEquals("员工已添加", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(hr).getNextStartedActivity();
		assertEquals(ActWorker.class.getName(), next.getComponent().getClassName());
		ActWorker worker = Robolectric.buildActivity(ActWorker.class, next).setup().get();
		String shown = texts(worker);
		assertTrue(shown, shown.contains("小七\n") && shown.contains("提成比例：85%\n") && shown.contains("周一、周五\n")
				&& shown.contains("6单/45分钟\n") && shown.contains("xiaoqi\n"));
	}

	@Test
	public void longPressRemovesOrCallsAWorker() {
		ActHr hr = openHr();
		ListView lv = list(hr);
		shadowOf(lv).populateItems();
		// Position 1 is the second worker. In the long-press dialog the positive button calls and
		// the negative button removes.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		// The call permission is granted before the press so that the ACTION_CALL start can be
		// checked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(DialogInterface.BUTTON_POSITIVE);// call
		Intent call = shadowOf(hr).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000012", call.getDataString());

		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		click(DialogInterface.BUTTON_NEGATIVE);// remove: asks first
		assertEquals("确定移除员工：王五", shadowOf(dialog()).getMessage().toString());
		// Nothing is removed until the confirmation is accepted, so the list still has two rows.
		assertEquals(2, lv.getAdapter().getCount());
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// Removal is stored as status 5 on worker uid 12 while the record stays in the list.
		assertEquals(5, workerOf(12).get("status").getAsInt());
		assertEquals("员工已移除", ShadowToast.getTextOfLatestToast());
	}
}
