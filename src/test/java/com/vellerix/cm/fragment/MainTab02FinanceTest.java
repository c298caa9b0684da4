/*
 * Drives the main screen's finance tab and checks both what it shows and the server records behind
 * it. openTab signs in, switches tabs and waits for the card line. apply types an amount,
 * confirms, enters the payment password in the dialog and returns the toast that follows. account
 * reads the first record of the server's "finance" list, which these tests expect to start with
 * 50000 in "can" and one entry in "draws".
 */
package com.vellerix.cm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.activity.ActMain;
import com.vellerix.cm.finance.ActFinanceBill;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTab02FinanceTest extends AppTestBase {

	/** Signs in, opens the finance tab and waits for the balance and the default card. */
	private static ActMain openTab() {
		ActMain main = signIn();
		main.findViewById(R.id.am_tv_tab_02).performClick();
		waitFor(() -> ((TextView) main.findViewById(R.id.af_tv_card)).length() > 0);
		return main;
	}

	/** Enters an amount, confirms and gives the payment password; returns the toast. */
	private static String apply(ActMain main, String amount, String passwd) {
		((EditText) main.findViewById(R.id.af_tv_draw)).setText(amount);
		// Clearing toasts first means the wait below ends only on the toast this submission
		// raises, not on one left by an earlier call.
		ShadowToast.reset();
		main.findViewById(R.id.af_bt_confirm).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.cdp_et_passwd)).setText(passwd);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static JsonObject account() {
		return server.list("finance").get(0).getAsJsonObject();
	}

	@Test
	public void tabShowsBalanceAndAppliesForAWithdrawal() {
		ActMain main = openTab();
		assertEquals("865", ((TextView) main.findViewById(R.id.af_tv_total)).getText().toString());
		assertEquals("6222020000001234\n工商银行", ((TextView) main.findViewById(R.id.af_tv_card)).getText().toString());

		assertEquals("提现申请已提交", apply(main, "120.5", "666666"));
		TextView apply = main.findViewById(R.id.af_tv_apply);
		assertTrue(apply.getText().toString().contains("提现账户：6222020000001234\n工商银行\n提现金额：¥120.5\n手续费：¥2"));
		assertFalse(main.findViewById(R.id.af_tv_draw).isFocusable());
		// The new request is the second entry in "draws". Its amount is stored in hundredths, so
		// 120.5 becomes 12050, and the same sum is taken from "can" (50000 - 12050 = 37950).
		JsonObject draw = account().getAsJsonArray("draws").get(1).getAsJsonObject();
		assertEquals(12050, draw.get("num").getAsInt());
		assertEquals(1, draw.get("status").getAsInt());
		assertEquals(50000 - 12050, account().get("can").getAsInt());

		// With a request already submitted and the amount field locked, pressing confirm again
		// only shows the duplicate notice.
		main.findViewById(R.id.af_bt_confirm).performClick();
		assertEquals(main.getString(R.string.af_t_draw_duplicate),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		main.findViewById(R.id.af_wtb).findViewById(com.seldevan.common.R.id.cwtb_tv_right).performClick();
		Intent bill = shadowOf(main).getNextStartedActivity();
		assertEquals(ActFinanceBill.class.getName(), bill.getComponent().getClassName());
		// The bill screen is started with a long extra "A" of 301.
		assertEquals(301, bill.getLongExtra("A", 0));
	}

	@Test
	public void amountAndPasswordAreChecked() {
		ActMain main = openTab();
		assertEquals(main.getString(R.string.af_t_draw_null), apply(main, "", "666666"));
		assertEquals(main.getString(R.string.af_t_draw_null), apply(main, ".", "666666"));
		// 500.01 is one hundredth over the 50000 hundredths in "can", while exactly 500 passes at
		// the end.
		assertEquals(main.getString(R.string.af_t_draw_too_much), apply(main, "500.01", "666666"));
		assertEquals("支付密码错误", apply(main, "500", "111111"));
		// A wrong password leaves the amount editable and adds no entry to "draws".
		assertTrue(main.findViewById(R.id.af_tv_draw).isFocusable());
		assertEquals(1, account().getAsJsonArray("draws").size());
		assertEquals("提现申请已提交", apply(main, "500", "666666"));
	}
}
