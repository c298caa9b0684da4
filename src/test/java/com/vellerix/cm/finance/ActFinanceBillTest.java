/*
 * Covers the bill list ActFinanceBill. It is opened with intent extras "A", "C" as the begin time
 * in epoch milliseconds, "B" as the end time, and "D" as the detail flag. The list can be queried
 * again from a new begin date picked in the date dialog, and a begin after the end is refused
 * without changing the rows. In detail mode the screen uses another title and hides the query
 * button. nums is shared with ActFinanceTest so both tests read rows the same way.
 */
package com.vellerix.cm.finance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActFinanceBillTest extends AppTestBase {

	/**
	 * Sign-in comes first because the bill request needs the signed-in station; the list adapter
	 * is only set once the answer arrives.
	 */
	private static ActFinanceBill open(boolean detail) {
		signIn();
		Intent intent = new Intent().putExtra("A", 301L).putExtra("C", 1765000000000L).putExtra("B", 1766000000000L).putExtra("D", detail);
		ActFinanceBill act = Robolectric.buildActivity(ActFinanceBill.class, intent).setup().get();
		waitFor(() -> ((ListView) act.findViewById(R.id.afb_lv)).getAdapter() != null);
		return act;
	}

	/** The amounts the list shows, in order. */
	static String nums(ActFinanceBill act) {
		ListView lv = act.findViewById(R.id.afb_lv);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A fresh row view is built for each position through the adapter, so this works even
			// when the ListView has laid out no children.
			View row = lv.getAdapter().getView(i, null, lv);
			sb.append(((TextView) row.findViewById(R.id.fib_tv_num)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	/** Picks a begin date through the field's date dialog and queries. */
	private static void queryFrom(ActFinanceBill act, int year, int month, int day) {
		act.findViewById(R.id.wq_et_time_begin).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so callers pass 10 for the eleventh month.
		dialog.updateDate(year, month, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The idle lets the dialog's listener write the chosen date into the begin field before
		// the query reads it.
		shadowOf(Looper.getMainLooper()).idle();
		act.findViewById(R.id.wq_bt_query).performClick();
	}

	@Test
	public void billListsTheEntriesOfTheRangeAndQueriesAnother() {
		ActFinanceBill act = open(false);
		assertEquals("500 -200", nums(act));
		queryFrom(act, 2025, 10, 1);
		// The earlier begin adds one more row, 365, before the two rows already shown.
		waitFor(() -> nums(act).equals("365 500 -200"));
	}

	@Test
	public void reversedRangeIsRefusedAndTheDetailCannotQuery() {
		ActFinanceBill act = open(false);
		// The chosen begin lies after the end time passed in "B", so the range check refuses it
		// and the rows stay as they were.
		queryFrom(act, 2026, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(act.getString(R.string.t_time_range_error), ShadowToast.getTextOfLatestToast());
		assertEquals("500 -200", nums(act));

		ActFinanceBill detail = open(true);
		assertEquals(detail.getString(R.string.afb_title_detail), ((TextView) detail.findViewById(com.seldevan.common.R.id.cwtb_tv_title)).getText().toString());
		// The detail view hides the query button, so queryFrom could not be used on it.
		assertEquals(View.GONE, detail.findViewById(R.id.wq_bt_query).getVisibility());
		assertEquals("500 -200", nums(detail));
	}
}
