/*
 * Tests the four order lists in ActMain's pager: what each status tab shows, pull to refresh with
 * its 10 s throttle, loading more from the bottom, fetching unknown shops and workers, and calling
 * from a long press. The lists and the private refresh time are reached by reflection, drags are
 * simulated with touch events, and the partner and worker tables are read directly.
 */
package com.seldevan.cm.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.seldevan.common.util.BbgApplication;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.activity.ActMain;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.utils.MyUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewOrderListTest extends AppTestBase {
	/**
	 * Order 11 is expected to be placed at this time, and order 12 one minute later.
	 */
	private static final long T = 1765260000000L;

	/** The four lists of FgOrder, in tab order. */
	static ViewOrderList[] lists(ActMain main) throws Exception {
		ViewPager pager = main.findViewById(R.id.mt1_viewpager);
		// Reads the adapter's private views array, so this depends on that field name.
		Field views = pager.getAdapter().getClass().getDeclaredField("views");
		views.setAccessible(true);
		View[] v = (View[]) views.get(pager.getAdapter());
		return new ViewOrderList[] {(ViewOrderList) v[0], (ViewOrderList) v[1], (ViewOrderList) v[2], (ViewOrderList) v[3]};
	}

	private static int count(ViewOrderList list) {
		return list.getRefreshableView().getAdapter().getCount();
	}

	/** A drag dispatched to the list as the finger moves it, from y to y. */
	private static void pull(ViewOrderList list, int fromY, int toY) {
		// Down, move and up share one time and x = 10. A drag with fromY below toY pulls down for
		// a refresh; one with fromY above toY pulls up for more.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, fromY}, {MotionEvent.ACTION_MOVE, toY}, {MotionEvent.ACTION_UP, toY}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	private static String rows(String sql) {
		try (Cursor c = BbgApplication.getDbHelper().getReadableDatabase().rawQuery(sql, null)) {
			StringBuilder sb = new StringBuilder();
			while (c.moveToNext()) {
				// Only the first two columns are read, giving "a,b;c,d".
				sb.append(sb.length() > 0 ? ";" : "").append(c.getString(0)).append(',').append(c.getString(1));
			}
			return sb.toString();
		}
	}

	@Test
	public void eachTabShowsTheStationsOrdersOfItsStatus() throws Exception {
		ActMain main = signIn();
		ViewOrderList[] lists = lists(main);
		TabLayout tabs = main.findViewById(R.id.mt1_tabs);
		// Shop and worker names can show up after the rows, so the test waits for both before
		// reading.
		waitFor(() -> texts(main).contains("鲜果坊") && texts(main).contains("老街面馆") && texts(main).contains("李四"));
		String shown = texts(main);
		assertTrue(shown, shown.startsWith("待接单\n已接单\n配送中\n已送达\n"));
		assertTrue(shown, shown.contains("#\n12\n" + MyUtils.formatDateNoYear(T + 60000) + "\n线下支付\n取：\n"));
		// The buyer's number appears only as its last four digits, "0101", and the due time is
		// derived from one hour after the order time.
		assertTrue(shown, shown.contains("#\n11\n" + MyUtils.formatDateNoYear(T) + "\n取：\n鲜果坊\n南门外大街1号\n送：\n陈一\n尾号\n0101\n"
				+ "南门小区1栋101\n" + MyUtils.getTimeExpe(T + 3600000, T) + "前送达\n配送费¥5\n"));
		assertTrue(shown, shown.contains("#\n21\n" + MyUtils.formatDateNoYear(T - 3600000) + "\n取：\n鲜果坊\n南门外大街1号\n送：\n冯七\n"
				+ "尾号\n0111\n南门小区7栋707\n" + MyUtils.getTimeExpe(T, T - 3600000) + "前送达\n配送员：\n李四\n配送费¥5\n"));
		tabs.getTabAt(3).select();
		waitFor(() -> texts(main).contains("蒋九") && texts(main).contains("王五"));
		shown = texts(main);
		assertTrue(shown, shown.contains("送：\n卫八\n尾号\n0121\n书院门8号\n"));
		assertTrue(shown, shown.contains("\n取：\n老街面馆\n书院门12号\n送：\n蒋九\n") && shown.contains("配送员：\n李四\n代购费¥8\n"));
		// Five waiting orders, then one order each in accepted, delivering and delivered.
		assertEquals("5 1 1 1", count(lists[0]) + " " + count(lists[1]) + " " + count(lists[2]) + " " + count(lists[3]));
	}

	@Test
	public void pullFromTopIsThrottledFor10sThenReloadsAndPullFromBottomLoadsMore() throws Exception {
		ActMain main = signIn();
		ViewOrderList list = lists(main)[0];
		ListView lv = list.getRefreshableView();
		waitFor(() -> count(list) == 5);
		server.find("orders", "id", 1001).addProperty("name", "陈一一");
		// A pull within 10 s of the last refresh only shows a toast; the renamed buyer does not
		// appear.
		pull(list, 100, 400);
		assertEquals("刷新太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(texts(main).contains("陈一一"));

		Field last = ViewOrderList.class.getDeclaredField("_timeRefresh");
		last.setAccessible(true);
		// Moving the last refresh time 10000 ms back opens the throttle without waiting.
		last.setLong(list, last.getLong(list) - 10000);
		pull(list, 100, 400);
		// laid out again (here resized) before the answer: the emptied list has no rows
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom() - 1);
		assertEquals(0, lv.getChildCount());
		waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, count(list));
		assertTrue(texts(main).contains("陈一一"));

		// From the bottom: the sixth order, then an empty page, then "no more".
		lv.setSelection(4);
		waitFor(() -> true);
		pull(list, 400, 100);
		waitFor(() -> count(list) == 6);
		// Each round selects the last row and pulls up until the "no more" toast appears; the
		// count stays 6, so the empty page adds no rows.
		waitFor(() -> {
			lv.setSelection(5);
			shadowOf(Looper.getMainLooper()).idle();
			pull(list, 400, 100);
			return "没有更多订单了".equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(6, count(list));
	}

	@Test
	public void unknownShopsAndWorkersAreFetchedOnceStoredAndEveryWaitingListRedrawn() throws Exception {
		ActMain main = signIn();
		ViewOrderList list = lists(main)[0];
		waitFor(() -> texts(main).contains("鲜果坊") && texts(main).contains("老街面馆") && texts(main).contains("李四"));
		waitFor(() -> MainDO.getIns().getWorker(12L) != null);
		// Each shop is stored once even though several orders point to it.
		assertEquals("201,1;202,1", rows("select pid, count(*) from partner group by pid"));
		assertEquals("11,1;12,1", rows("select uid, count(*) from worker group by uid"));
		assertEquals("王五", MainDO.getIns().getWorker(12L).getName());

		// Two new shops at once: the reloaded list shows both, each stored once.
		JsonObject order = server.find("orders", "id", 1001).deepCopy();
		// Creates shops 203 and 204 and makes orders 1100 and 1101 refer to them. Each list entry
		// gets its own copy, so the order object changed in the next round is not shared.
		for (int k = 0; k < 2; k++) {
			JsonObject shop = server.find("partners", "pid", 201).deepCopy();
			shop.addProperty("pid", 203 + k);
			shop.addProperty("pname", "新店" + k);
			server.list("partners").add(shop);
			order.addProperty("id", 1100 + k);
			order.addProperty("sid", 203 + k);
			server.list("orders").set(k, order.deepCopy());
		}
		Field last = ViewOrderList.class.getDeclaredField("_timeRefresh");
		last.setAccessible(true);
		last.setLong(list, last.getLong(list) - 10000);
		pull(list, 100, 400);
		waitFor(() -> texts(main).contains("新店0") && texts(main).contains("新店1"));
		assertEquals("203,1;204,1", rows("select pid, count(*) from partner where pid > 202 group by pid"));
	}

	@Test
	public void afterAFailedRequestTheNextPullAndTheNextOrderOfTheShopAskAgain() throws Exception {
		server.find("orders", "id", 1001).addProperty("sid", 209);// a shop the server doesn't know yet
		ActMain main = signIn();
		ViewOrderList list = lists(main)[0];
		ListView lv = list.getRefreshableView();
		waitFor(() -> count(list) == 5);
		JsonObject station = server.find("stations", "id", 1);
		// Without the station record the next load-more request fails.
		server.list("stations").remove(station);
		lv.setSelection(4);
		waitFor(() -> true);
		pull(list, 400, 100);
		waitForRequests();

		// The station returns and shop 209 now exists, so the next load and a later refresh can
		// ask about the shop again.
		server.list("stations").add(station);
		JsonObject shop = server.find("partners", "pid", 201).deepCopy();
		shop.addProperty("pid", 209);
		shop.addProperty("pname", "新店");
		server.list("partners").add(shop);
		pull(list, 400, 100);
		waitFor(() -> count(list) == 6);
		Field last = ViewOrderList.class.getDeclaredField("_timeRefresh");
		last.setAccessible(true);
		last.setLong(list, last.getLong(list) - 10000);
		lv.setSelection(0);
		waitFor(() -> true);
		pull(list, 100, 400);
		waitFor(() -> texts(main).contains("新店"));
	}

	@Test
	public void longPressCallsWorkerShopOrBuyerOnceCallingIsAllowed() throws Exception {
		ActMain main = signIn();
		ViewOrderList[] lists = lists(main);
		waitFor(() -> texts(main).contains("李四"));
		View row = lists[1].getRefreshableView().getChildAt(0);
		row.performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Positive calls the worker, negative the shop and neutral the buyer.
		assertEquals("联系配送员 联系商家 联系买家", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " "
				+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + " " + dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> true);
		// Without CALL_PHONE the call is not made; a toast shows and the permission is requested.
		assertEquals("请允许拨打电话权限后再试", ShadowToast.getTextOfLatestToast());
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		String[] called = new String[3];
		int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
		for (int i = 0; i < 3; i++) {
			row.performLongClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			waitFor(() -> true);
			Intent call = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			called[i] = call.getDataString();
		}
		// After the grant each button starts ACTION_CALL with the worker's, shop's and buyer's
		// numbers in turn.
		assertEquals("tel:13800000011 tel:02988880001 tel:13900000111", String.join(" ", called));

		// An order nobody has taken yet has no worker to call.
		lists[0].getRefreshableView().getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// With no worker assigned, the worker button shows "没有电话号码" instead of calling.
		assertEquals("没有电话号码", ShadowToast.getTextOfLatestToast());
	}
}
