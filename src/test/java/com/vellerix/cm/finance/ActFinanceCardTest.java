/*
 * Covers picking a withdrawal card when the account has none marked as default. The wallet then
 * asks through a dialog, whose positive button opens ActFinanceCard for a result. The chosen row's
 * id goes back as the "cardId" extra, and the wallet shows that card. A withdrawal applied
 * afterwards is sent with that card.
 */
package com.vellerix.cm.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActFinanceCardTest extends AppTestBase {

	@Test
	public void chosenCardGoesBackToTheWallet() {
		// Clearing "def" on the only default card leaves the account without a default, which is
		// what makes the wallet ask.
		server.list("finance").get(0).getAsJsonObject().getAsJsonArray("cards").get(0).getAsJsonObject().addProperty("def", 0);
		signIn();
		ActFinance act = Robolectric.buildActivity(ActFinance.class).setup().get();
		// The no-card dialog appears only after the wallet's answer arrives, so the test waits on
		// its message instead of reading it at once.
		waitFor(() -> act.getString(R.string.af_dm_no_card).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(act).getNextStartedActivity();
		ActFinanceCard cards = Robolectric.buildActivity(ActFinanceCard.class, intent).setup().get();
		ListView lv = cards.findViewById(R.id.afc_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Position 1 is the second card; the view argument is null because the list's click
		// listener only uses the position and id here.
		lv.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
		Intent result = shadowOf(cards).getResultIntent();
		assertEquals(2, result.getLongExtra("cardId", 0));
		// Robolectric does not deliver results on its own; receiveResult hands the card list's
		// result back to the wallet as onActivityResult.
		shadowOf(act).receiveResult(intent, Activity.RESULT_OK, result);
		assertEquals("6228480000005678\n农业银行", ((TextView) act.findViewById(R.id.af_tv_card)).getText().toString());

		((EditText) act.findViewById(R.id.af_tv_draw)).setText("100");
		act.findViewById(R.id.af_bt_confirm).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.cdp_et_passwd)).setText("666666");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((TextView) act.findViewById(R.id.af_tv_apply)).length() > 0);
		assertTrue(((TextView) act.findViewById(R.id.af_tv_apply)).getText().toString().contains("提现账户：6228480000005678\n农业银行"));
		// Entry 1 of "draws" is the one just applied, after the entry already there, and it
		// carries the chosen card's id 2.
		assertEquals(2, server.list("finance").get(0).getAsJsonObject().getAsJsonArray("draws").get(1).getAsJsonObject().get("card").getAsInt());
	}
}
