/*
 * Tests the partner list with its agree and end actions, the local partner store, and the freight
 * settings on the detail page. open and detail wait for the list text and for MainDO's freight
 * data. press long-presses a row, and modes encodes the three freight radio buttons as a string,
 * "010" meaning fixed. The confirm, dialog and view helpers come from ZoneTest. Server records
 * under "partners" and "pafs" are changed to set up each case and read to check it.
 */
package com.vellerix.cm.partner;

import static com.seldevan.cm.zone.ZoneTest.confirm;
import static com.seldevan.cm.zone.ZoneTest.dialog;
import static com.seldevan.cm.zone.ZoneTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(qualifiers = "h1600dp")
public class PartnerTest extends AppTestBase {
	private ActPartner act;

	private void open() {
		act = openFromTab03(R.id.mt3_partner, ActPartner.class);
		waitFor(() -> texts(act).contains("老街面馆"));
	}

	private void press(int position) {
		ListView lv = act.findViewById(R.id.common_alv_lv);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
	}

	/** Opens a partner's detail; its freight page is ready once the templates (and zones) are in. */
	private ActPartnerDetail detail(int position) {
		ListView lv = act.findViewById(R.id.common_alv_lv);
		lv.performItemClick(null, position, position);
		ActPartnerDetail d = Robolectric.buildActivity(ActPartnerDetail.class, shadowOf(act).getNextStartedActivity())
				.setup().get();
		waitFor(() -> !MainDO.getIns().isFreightUninited());
		return d;
	}

	private static JsonObject partner(long id) {
		return server.find("partners", "id", id);
	}

	/** The checked state of the three modes: default, fixed, per zone. */
	private static String modes(ActPartnerDetail d) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] {R.id.pad_rb_freight_def, R.id.pad_rb_freight_fix, R.id.pad_rb_freight_multi}) {
			sb.append(((CompoundButton) d.findViewById(id)).isChecked() ? 1 : 0);
		}
		return sb.toString();
	}

	@Test
	public void listShowsStatusRefreshesAndIsStoredLocally() {
		open();
		assertTrue(texts(act).contains("合作商\n刷新\n鲜果坊\n老街面馆\n申请合作\n"));
		partner(1).addProperty("pname", "鲜果坊二店");
		view(act, "刷新").performClick();
		waitFor(() -> texts(act).contains("鲜果坊二店"));
		// The refresh also stores the partners in DBPartner, whose map under 1L holds both, keyed
		// 201 and 202, with the refreshed name.
		assertEquals("鲜果坊二店", DBPartner.getIns(act).getMapPartner(1L).get(201L).getPname());
		assertEquals("老街面馆", DBPartner.getIns(act).getMapPartner(1L).get(202L).getPname());
	}

	@Test
	public void agreeOrEndChangesTheRowOnlyOnSuccess() {
		open();
		// The second partner is still applying; long-pressing and confirming agrees to it (status
		// 1), and doing it again ends it (status 16).
		press(1);
		confirm();
		waitFor(() -> !texts(act).contains("申请合作"));
		assertEquals(1, partner(2).get("status").getAsInt());
		press(1);
		confirm();
		waitFor(() -> texts(act).contains("老街面馆\n已结束"));
		assertEquals(16, partner(2).get("status").getAsInt());

		// With the first partner already at 16 on the server, its change is refused: no toast
		// appears and the row stays as it was.
		partner(1).addProperty("status", 16);
		ShadowToast.reset();
		press(0);
		confirm();
		// There is no visible change to wait for, so the test waits one second of real time before
		// checking.
		long until = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > until);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(texts(act).contains("鲜果坊\n老街面馆\n已结束"));
	}

	@Test
	public void detailShowsShopCaptainFetchedOnceAndFreightPage() {
		open();
		ActPartnerDetail d = detail(0);
		waitFor(() -> texts(d).contains("鲜果坊\n地址：\n南门外大街1号\n电话：\n02988880001\n负责人：\n孙店长\n运费设置\n默认运费\n统一运费\n分区域运费\n碑林区"));
		partner(1).addProperty("cap", "钱店长");
		// A second detail page opened after the server's captain changed still shows the first
		// captain, so the shop details are fetched once.
		ActPartnerDetail again = detail(0);
		waitFor(() -> texts(again).contains("碑林区"));
		assertTrue(texts(again).contains("孙店长"));
	}

	@Test
	public void freightModeAsksSendsKeepsOtherTagBitsAndShowsOnSuccess() {
		// In these cases, tag bit 1 set with no fid gives per-zone, bit 1 set with a fid gives
		// fixed, and bit 1 clear gives default; tag 5 here gives "001".
		partner(1).addProperty("tag", 5);
		open();
		ActPartnerDetail d = detail(0);
		assertEquals("001", modes(d));
		d.findViewById(R.id.pad_rb_freight_fix).performClick();
		// Fixed mode asks for a template; item 1, shown afterwards as 郊区运费, is saved as fid 2 with
		// the tag left at 5.
		shadowOf(dialog()).clickOnItem(1);
		confirm();
		waitFor(() -> "010".equals(modes(d)) && texts(d).contains("统一运费\n运费模板：\n郊区运费\n分区域运费\n"));
		assertEquals("{5,2}", "{" + partner(1).get("tag") + "," + partner(1).get("fid") + "}");

		d.findViewById(R.id.pad_rb_freight_def).performClick();
		// Cancelling the confirmation leaves fixed mode checked.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("010", modes(d));
		d.findViewById(R.id.pad_rb_freight_def).performClick();
		confirm();
		waitFor(() -> "100".equals(modes(d)) && !texts(d).contains("郊区运费"));
		// Default clears bit 1 (5 becomes 4), keeps the other bit and removes fid.
		assertEquals("4 false", partner(1).get("tag") + " " + partner(1).has("fid"));

		d.findViewById(R.id.pad_rb_freight_multi).performClick();
		confirm();
		waitFor(() -> "001".equals(modes(d)) && texts(d).contains("碑林区"));
		// Per-zone sets bit 1 again (4 becomes 5) with no fid.
		assertEquals(5, partner(1).get("tag").getAsInt());

		ActPartnerDetail pending = detail(1);
		// For the second partner, still applying, the request does not take: default stays shown
		// and the tag stays 0.
		pending.findViewById(R.id.pad_rb_freight_fix).performClick();
		confirm();
		waitFor(() -> "100".equals(modes(pending)));
		assertEquals(0, partner(2).get("tag").getAsInt());
	}

	@Test
	public void modeFollowsTheCustomTagBitAndFid() {
		partner(1).addProperty("tag", 3);
		partner(1).addProperty("fid", 2);
		partner(2).addProperty("tag", 2);
		open();
		ActPartnerDetail fixed = detail(0);
		waitFor(() -> texts(fixed).contains("统一运费\n运费模板：\n郊区运费\n"));
		assertEquals("010", modes(fixed));
		// cancelling the template dialog keeps the fixed mode
		fixed.findViewById(R.id.pvf_v_freight_fix).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("010", modes(fixed));
		// Tag 2 has bit 1 clear, so the second partner shows default.
		assertEquals("100", modes(detail(1)));
	}

	@Test
	public void perZoneTemplateOpensLevelsAndIsSetOrInherited() {
		open();
		ActPartnerDetail d = detail(0);
		waitFor(() -> texts(d).contains("碑林区\n市区运费\n南门\n郊区运费\n书院门\n郊区运费\n长安区\n郊区运费\n雁塔区\n郊区运费\n"));
		((View) view(d, "长安区").getParent()).performLongClick();
		// The long press on the zone label's parent row opens its template dialog, which starts on
		// inheriting from the parent template.
		assertEquals("默认", ((TextView) dialog().findViewById(R.id.adf_rb_as_father)).getText().toString());
		assertEquals("郊区运费", ((TextView) dialog().findViewById(R.id.adf_tv_freight)).getText().toString());
		dialog().findViewById(R.id.adf_rb_custom).performClick();
		((Spinner) dialog().findViewById(R.id.adf_sp_freight)).setSelection(0);
		// Spinner item 0 is 市区运费; once confirmed, the zone and its child 韦曲, listed after a click
		// on the row, both use it.
		confirm();
		waitFor(() -> texts(d).contains("长安区\n市区运费\n"));
		((View) view(d, "长安区").getParent()).performClick();
		waitFor(() -> texts(d).contains("长安区\n市区运费\n韦曲\n市区运费\n雁塔区"));
		// The custom template adds a third "pafs" entry, with fid 1.
		assertEquals(1, server.list("pafs").get(2).getAsJsonObject().get("fid").getAsInt());

		((View) view(d, "长安区").getParent()).performLongClick();
		// Choosing to inherit again removes that entry, so "pafs" is back to two entries and the
		// zone and its child show the parent's template.
		dialog().findViewById(R.id.adf_rb_as_father).performClick();
		confirm();
		waitFor(() -> texts(d).contains("长安区\n郊区运费\n韦曲\n郊区运费\n"));
		assertEquals(2, server.list("pafs").size());
		assertFalse(server.list("pafs").toString().contains("\"aid\":102"));
	}
}
