/*
 * Drives the freight template screen ActFreight against the test server's freights, zones and
 * stations records. Small helpers act on the most recent AlertDialog, and each click idles the
 * main looper. Together they cover adding, editing and picking the default template, deleting
 * templates that zones still use, the multi-template switch that sets station tag 8192, and the
 * yuan and percent conversion in WdTax. Several tests clear each zone's fid so that templates
 * become free to delete or switch off.
 */
package com.seldevan.cm.freight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldevan.cm.zone.ActZone;
import com.seldevan.cm.zone.ZoneTest;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.widget.WdTax;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FreightTest extends AppTestBase {
	private ActFreight act;

	private void open() {
		act = openFromTab03(R.id.mt3_freight, ActFreight.class);
		// The expected text depends on whether the app already holds templates, so the wait also
		// works when the list starts empty.
		waitFor(() -> texts(act).contains(MainDO.getIns().getListFreight().isEmpty() ? "添加运费模板" : "郊区运费"));
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper lets the work posted by the click, such as the next dialog,
		// happen before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	/** Long-presses a template: its dialog offers modify (negative), delete (positive), default (neutral). */
	private void press(int position) {
		ListView lv = act.findViewById(R.id.fa_lv_freight);
		// The listener is called directly with a null view, and the position doubles as the row
		// id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
	}

	/** Long-presses a template and confirms its deletion. */
	private void delete(int position) {
		press(position);
		// The first positive picks delete in the template menu; the second confirms in the dialog
		// that follows.
		click(DialogInterface.BUTTON_POSITIVE);
		click(DialogInterface.BUTTON_POSITIVE);
	}

	private static JsonObject freight(long id) {
		// Gives null once the server no longer holds the template, which the deletion tests check.
		return server.find("freights", "id", id);
	}

	@Test
	public void listAddEditAndSetDefault() {
		open();
		// Each template shows its name, then base, ratio, minimum and maximum, and "默认" follows
		// the default one; "添加运费模板" closes the list.
		assertTrue(texts(act).contains("市区运费\n基础运费¥5 比例5.0% 最低¥3 最高¥20\n默认\n郊区运费\n基础运费¥8 比例8.0% 最低¥5 最高¥30\n添加运费模板"));
		act.findViewById(R.id.ifb).performClick();
		assertEquals("", ((EditText) dialog().findViewById(R.id.df_et_name)).getText().toString());
		type(R.id.df_et_name, "夜间运费");
		type(R.id.tax_et_base, "6.5");
		type(R.id.tax_et_radio, "10");
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> texts(act).contains("夜间运费\n基础运费¥6.5 比例10.0%\n添加运费模板"));
		// Worked case: 6.5 yuan is stored as taxBase 650 cents and 10% as taxRadio 0.1. The new
		// record takes id 3 and is not default, and the empty minimum and maximum fields leave no
		// keys.
		assertEquals("{\"id\":3,\"fk\":1,\"def\":false,\"name\":\"夜间运费\",\"taxBase\":650,\"taxRadio\":0.1}",
				freight(3).toString());

		press(1);
		// The negative button edits the second template and fills the form with its values, so its
		// base shows as "8".
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("8", ((EditText) dialog().findViewById(R.id.tax_et_base)).getText().toString());
		type(R.id.df_et_name, "远郊运费");
		// An emptied maximum removes taxMax from the saved record, so that line loses "最高¥30".
		type(R.id.tax_et_max, "");
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> texts(act).contains("远郊运费\n基础运费¥8 比例8.0% 最低¥5\n夜间运费"));
		assertFalse(freight(2).has("taxMax"));

		press(1);
		// Neutral makes the pressed template the default: "默认" moves under it, and the server's
		// def flags swap between ids 1 and 2.
		click(DialogInterface.BUTTON_NEUTRAL);
		waitFor(() -> texts(act).contains("最低¥3 最高¥20\n远郊运费\n基础运费¥8 比例8.0% 最低¥5\n默认\n"));
		assertFalse(freight(1).get("def").getAsBoolean());
		assertTrue(freight(2).get("def").getAsBoolean());
	}

	@Test
	public void firstTemplateIsPrefilledAndDefault() {
		// Index 1 is removed before index 0 so the second removal still hits the intended record;
		// no templates remain.
		server.list("freights").remove(1);
		server.list("freights").remove(0);
		open();
		act.findViewById(R.id.ifb).performClick();
		assertEquals("标准运费", ((EditText) dialog().findViewById(R.id.df_et_name)).getText().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		// The first template comes prefilled as "标准运费", is saved as default, and with no amounts
		// it reads "免运费".
		waitFor(() -> texts(act).contains("免运费\n默认"));
		assertTrue(freight(1).get("def").getAsBoolean());
		assertEquals("标准运费", freight(1).get("name").getAsString());
	}

	@Test
	public void deleteRefusedListsZonesInUseAndOffersThemThenDeletesAndTheNextTakesItsPlace() {
		// A third template gives the list an entry that moves up into position 1 once the second
		// is deleted.
		server.list("freights").add(JsonParser.parseString("{\"id\":3,\"fk\":1,\"name\":\"夜间运费\",\"taxBase\":650,\"def\":false}"));
		open();
		delete(1);
		// Deletion of a template still used by zones is refused, and the message ends with the
		// names of those zones.
		waitFor(() -> shadowOf(dialog()).getMessage().toString().endsWith("：\n碑林区书院门\n长安区\n"));
		click(DialogInterface.BUTTON_POSITIVE);
		// Positive on the refusal dialog opens the zone screen.
		assertEquals(ActZone.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// With no zone keeping an fid, the same delete now goes through.
		for (JsonElement zone : server.list("zones")) {
			zone.getAsJsonObject().remove("fid");
		}
		delete(1);
		waitFor(() -> !texts(act).contains("郊区运费"));
		assertEquals(null, freight(2));

		// a zone given the template that moved up edits again on it
		ActZone zones = Robolectric.buildActivity(ActZone.class).setup().get();
		waitFor(() -> texts(zones).contains("碑林区"));
		ZoneTest.view(zones, "碑林区").performLongClick();
		shadowOf(dialog()).clickOnItem(0);
		dialog().findViewById(R.id.adf_rb_custom).performClick();
		((Spinner) dialog().findViewById(R.id.adf_sp_freight)).setSelection(1);
		// Spinner position 1 now holds "夜间运费", so the zone is saved with fid 3, the id of the
		// template that moved up.
		click(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> texts(zones).contains("碑林区\n夜间运费"));
		assertEquals(3, server.find("zones", "id", 101).get("fid").getAsInt());
		ZoneTest.view(zones, "碑林区").performLongClick();
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("夜间运费", ((Spinner) dialog().findViewById(R.id.adf_sp_freight)).getSelectedItem().toString());
	}

	@Test
	public void multiTemplateCheckboxTogglesTagAndRollsBackOnRefusal() {
		open();
		CheckBox cb = act.findViewById(R.id.fa_cb_mulit);
		assertTrue(cb.isChecked());
		// Switching off is refused while zones still hold templates, so the box returns to checked
		// and the station tag stays 8192.
		cb.performClick();
		waitFor(() -> cb.isChecked());
		assertEquals(8192, server.find("stations", "id", 1).get("tag").getAsInt());

		for (JsonElement zone : server.list("zones")) {
			zone.getAsJsonObject().remove("fid");
		}
		cb.performClick();
		// The app's own tag bit and the server's station tag change together, in both directions.
		waitFor(() -> !MainDO.getIns().hasTag(8192));
		assertFalse(cb.isChecked());
		assertEquals(0, server.find("stations", "id", 1).get("tag").getAsInt());
		cb.performClick();
		waitFor(() -> MainDO.getIns().hasTag(8192));
		assertEquals(8192, server.find("stations", "id", 1).get("tag").getAsInt());
	}

	@Test
	public void taxShowsYuanAndPercentAndSavesCentsAndRatio() {
		WdTax tax = new WdTax(RuntimeEnvironment.getApplication(), null);
		BeanFreight freight = new BeanFreight(0);
		freight.setTaxBase(1999);
		freight.setTaxRadio(0.05F);
		freight.setTaxMax(2000);
		// Worked case: 1999 cents shows as "19.99", 0.05 as "5.0", no minimum as empty, and 2000
		// cents as "20".
		tax.setTax(freight);
		EditText base = tax.findViewById(R.id.tax_et_base);
		EditText radio = tax.findViewById(R.id.tax_et_radio);
		EditText min = tax.findViewById(R.id.tax_et_min);
		assertEquals("19.99|5.0||20", base.getText() + "|" + radio.getText() + "|" + min.getText() + "|"
				+ ((EditText) tax.findViewById(R.id.tax_et_max)).getText());
		base.setText("4.99");
		radio.setText("12.5");
		min.setText("1.15");
		((EditText) tax.findViewById(R.id.tax_et_max)).setText(" ");
		// Worked case: "4.99" is saved as 499, "12.5" as 0.125 and "1.15" as 115, while a blank
		// maximum becomes null.
		tax.saveTax();
		assertEquals("499|0.125|115|null", freight.getTaxBase() + "|" + freight.getTaxRadio() + "|"
				+ freight.getTaxMin() + "|" + freight.getTaxMax());

		// a template without a ratio shows none and keeps none; a lone point is no amount
		BeanFreight other = new BeanFreight(1);
		// Setting a new bean refills the same fields, so the earlier text is replaced.
		tax.setTax(other);
		assertEquals("", radio.getText().toString());
		base.setText(".");
		tax.saveTax();
		assertEquals("null|null", other.getTaxBase() + "|" + other.getTaxRadio());
	}

	@Test
	public void refusalWithoutZonesShowsNoneAndTheLastTemplateShowsNoName() {
		open();
		JsonObject gone = freight(2);
		// With template 2 gone from the server, its delete fails with the generic failure text
		// rather than a list of zones.
		server.list("freights").remove(gone);
		delete(1);
		waitFor(() -> act.getString(R.string.sc_dm_det_freight_failure).equals(shadowOf(dialog()).getMessage().toString()));

		server.list("freights").add(gone);
		for (JsonElement zone : server.list("zones")) {
			zone.getAsJsonObject().remove("fid");
		}
		delete(1);
		waitFor(() -> !texts(act).contains("郊区运费"));
		// Once only one template is left, its name is hidden but its amounts still show.
		assertFalse(texts(act), texts(act).contains("市区运费"));
		assertTrue(texts(act).contains("基础运费¥5 比例5.0% 最低¥3 最高¥20"));
	}
}
