/*
 * Covers the wallet ActFinance in its two modes. In the normal mode it shows the account and a
 * draw form. A draw is confirmed with a password dialog and then shows as pending, and a second
 * draw is refused as a duplicate. The pending draw links to ActFinanceBill for its period. In the
 * other mode, forced by ShadowOtherMode, the form and account are hidden and an unconfirmed draw's
 * period bill is shown for confirmation. Tests edit the server's finance record before sign-in and
 * read it afterwards to see what the app sent.
 */
package com.vellerix.cm.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.activity.ActMain;
import com.vellerix.cm.app.UtilsBbg;
import com.vellerix.cm.utils.MyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ActFinanceTest extends AppTestBase {

	/** The other mode: the config in use answers isNormal() false. */
	@Implements(UtilsBbg.class)
	public static class ShadowOtherMode {
		@Implementation
		public boolean isNormal() {
			return false;
		}
	}

	/** Opens the wallet from its entry in the management tab. */
	private static ActFinance open(ActMain main) {
		// The tab's entries exist only after the tab is shown, hence the idle before clicking the
		// finance entry.
		main.findViewById(R.id.am_tv_tab_03).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.mt3_finance).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActFinance.class.getName(), next.getComponent().getClassName());
		ActFinance act = Robolectric.buildActivity(ActFinance.class, next).setup().get();
		waitFor(() -> ((TextView) act.findViewById(R.id.af_tv_total)).length() > 0);
		return act;
	}

	private static String text(ActFinance act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static void passwd(String passwd) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.cdp_et_passwd)).setText(passwd);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The tests both seed and inspect this record, so it must be the server's own object and not a
	 * copy.
	 */
	private static JsonObject account() {
		return server.list("finance").get(0).getAsJsonObject();
	}

	@Test
	public void walletShowsAccountAppliesAndThenShowsThePendingDraw() {
		ActMain main = signIn();
		ActFinance act = open(main);
		waitFor(() -> text(act, R.id.af_tv_card).length() > 0);
		assertEquals("¥865", text(act, R.id.af_tv_total));
		assertEquals("¥500", text(act, R.id.af_tv_can));
		assertEquals("6222020000001234\n工商银行", text(act, R.id.af_tv_card));
		assertEquals(View.GONE, act.findViewById(R.id.af_v_bill_info).getVisibility());

		((EditText) act.findViewById(R.id.af_tv_draw)).setText("300");
		act.findViewById(R.id.af_bt_confirm).performClick();
		passwd("666666");
		waitFor(() -> act.findViewById(R.id.af_tv_apply).getVisibility() == View.VISIBLE);
		// The server keeps amounts at 100 times the shown value, as 30000 shows as 300 below: the
		// available ¥500 less the ¥300 draw leaves 20000.
		assertEquals(20000, account().get("can").getAsInt());

		ActFinance again = open(main);
		waitFor(() -> text(again, R.id.af_tv_card).length() > 0);
		// The total drops from ¥865 by the ¥300 draw once it is pending.
		assertEquals("¥565", text(again, R.id.af_tv_total));
		assertTrue(text(again, R.id.af_tv_apply).contains("6222020000001234\n工商银行\n提现金额：¥300\n手续费：¥2"));
		again.findViewById(R.id.af_bt_confirm).performClick();
		assertEquals(again.getString(R.string.af_t_draw_duplicate),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		again.findViewById(R.id.af_tv_bi_detail).performClick();
		Intent bill = shadowOf(again).getNextStartedActivity();
		// The bill range begins at "C" and ends at "B", which is the pending draw's time, and "D"
		// opens it in detail mode.
		assertEquals(1765800000000L, bill.getLongExtra("C", 0));
		assertEquals(account().getAsJsonArray("draws").get(1).getAsJsonObject().get("time").getAsLong(), bill.getLongExtra("B", 0));
		assertTrue(bill.getBooleanExtra("D", false));
		// this period's rows begin after the payout that ended the previous one
		ActFinanceBill detail = Robolectric.buildActivity(ActFinanceBill.class, bill).setup().get();
		waitFor(() -> ((ListView) detail.findViewById(R.id.afb_lv)).getAdapter() != null);
		assertEquals("200 -300", ActFinanceBillTest.nums(detail));
	}

	@Test
	@Config(shadows = ShadowOtherMode.class)
	public void otherModeShowsThePeriodBillAndConfirmsIt() {
		// Status 0 leaves this draw unconfirmed, which is what the other mode offers to confirm;
		// it is added before sign-in so the first wallet request already sees it.
		JsonObject draw = new JsonObject();
		draw.addProperty("pdid", 2);
		draw.addProperty("status", 0);
		draw.addProperty("num", 30000);
		draw.addProperty("fee", 0);
		draw.addProperty("card", 1);
		draw.addProperty("time", 1767000000000L);
		account().getAsJsonArray("draws").add(draw);
		ActMain main = signIn();
		ActFinance act = open(main);
		// The bill block appears only after the answer arrives, so the test waits for it before
		// checking which parts are hidden.
		waitFor(() -> act.findViewById(R.id.af_v_bill_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, act.findViewById(R.id.af_bt_confirm).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.af_v_account).getVisibility());
		// num 30000 is shown as 300, without the currency sign used in the normal mode.
		assertEquals("300", text(act, R.id.af_tv_bi_total));
		assertEquals(MyUtils.formatDate(1765800000000L), text(act, R.id.af_tv_bi_time_begin));
		act.findViewById(R.id.af_tv_bi_confirm).performClick();
		passwd("666666");
		waitFor(() -> act.findViewById(R.id.af_tv_bi_confirm).getVisibility() == View.GONE);
		assertEquals(1, draw.get("status").getAsInt());
		// editor is set to 10, the captain's uid checked in SignInTest, so the confirmation is
		// recorded under the signed-in user.
		assertEquals(10, draw.get("editor").getAsInt());
		assertEquals("已确认", ShadowToast.getTextOfLatestToast());
	}
}
