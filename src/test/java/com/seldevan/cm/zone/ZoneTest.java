/*
 * Exercises the delivery zone tree in ActZone and the zone detail in ActZoneDetail against the
 * server's zones and pafs records. The static view finder, dialog and confirm helpers are also
 * used by the freight tests. The tests cover adding, editing, pausing, deleting and reordering
 * zones, setting zone and partner templates, and how a zone maps its fid to a template index.
 */
package com.seldevan.cm.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.seldevan.cm.freight.BeanFreight;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ZoneTest extends AppTestBase {
	private ActZone act;

	/** Signs in and opens the zones from the third tab; the tree shows once templates and zones are in. */
	private void open() {
		act = openFromTab03(R.id.mt3_zone, ActZone.class);
		waitFor(() -> texts(act).contains("碑林区"));
	}

	/** The last shown TextView with this text. */
	public static TextView view(View root, String text) {
		TextView found = null;
		// Invisible subtrees are skipped, so rows of collapsed zones never match.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			found = (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView tv = view(((ViewGroup) root).getChildAt(i), text);
				// A later match replaces an earlier one, so the last match in depth-first order is
				// returned.
				found = tv != null ? tv : found;
			}
		}
		return found;
	}

	public static TextView view(Activity activity, String text) {
		return view(activity.getWindow().getDecorView(), text);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work started by the click runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses a zone and picks an entry of its menu: 0 modify, 1 rest/resume, 2 order, 3 delete. */
	private void menu(String zone, int item) {
		view(act, zone).performLongClick();
		shadowOf(dialog()).clickOnItem(item);
	}

	private long zone(long id, String key) {
		return server.find("zones", "id", id).get(key).getAsLong();
	}

	private ActZoneDetail detail(String zone) {
		// Clicking a zone starts ActZoneDetail, and that intent is used to build it.
		view(act, zone).performClick();
		return Robolectric.buildActivity(ActZoneDetail.class, shadowOf(act).getNextStartedActivity()).setup().get();
	}

	@Test
	public void treeShowsStatusTemplatesAndOpensChildren() {
		open();
		assertEquals(2, MainDO.getIns().getListFreight().size());
		// Each zone shows its template name, and "暂停配送" when its status is 2.
		assertTrue(texts(act).contains("碑林区\n市区运费\n长安区\n郊区运费\n雁塔区\n暂停配送\n+ 添加区域"));
		View name = (View) view(act, "碑林区").getParent();
		// The name's parent row toggles the children: the first click opens them and the second
		// closes them.
		name.performClick();
		waitFor(() -> texts(act).contains("碑林区\n市区运费\n南门\n书院门\n郊区运费\n+ 添加区域\n长安区"));
		name.performClick();
		waitFor(() -> !texts(act).contains("书院门"));
	}

	@Test
	public void addRefusesEmptyNameJoinsItsLevelAndEditShows() {
		open();
		view(act, "+ 添加区域").performClick();
		// Confirming with an empty name is refused with a toast, and no zone is added.
		confirm();
		assertEquals("请输入区域名称", ShadowToast.getTextOfLatestToast());
		view(act, "+ 添加区域").performClick();
		AlertDialog d = dialog();
		d.findViewById(R.id.vl_rb_yes).performClick();
		// Choosing to give a location opens the map screen.
		assertEquals(ActMap.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		((EditText) d.findViewById(R.id.dz_et_addr)).setText("高新区");
		d.findViewById(R.id.adf_rb_custom).performClick();
		((Spinner) d.findViewById(R.id.adf_sp_freight)).setSelection(1);
		confirm();
		waitFor(() -> texts(act).contains("雁塔区\n暂停配送\n高新区\n郊区运费\n+ 添加区域"));
		// The new zone joins its level last, as sn 3, and spinner position 1 stores fid 2.
		assertEquals(3, server.find("zones", "name", "高新区").get("sn").getAsLong());
		assertEquals(2, server.find("zones", "name", "高新区").get("fid").getAsLong());

		// a located zone renamed and returned to the default template
		menu("碑林区", 0);
		d = dialog();
		((EditText) d.findViewById(R.id.dz_et_addr)).setText("碑林新区");
		// Returning to the parent's template removes fid, while the earlier location stays.
		d.findViewById(R.id.adf_rb_as_father).performClick();
		confirm();
		waitFor(() -> texts(act).contains("配送区域\n碑林新区\n长安区"));
		assertEquals("碑林新区", server.find("zones", "id", 101).get("name").getAsString());
		assertFalse(server.find("zones", "id", 101).has("fid"));
		assertTrue(server.find("zones", "id", 101).has("lat"));

		// only the location given up is still a change
		menu("碑林新区", 0);
		dialog().findViewById(R.id.vl_rb_no).performClick();
		confirm();
		waitFor(() -> !server.find("zones", "id", 101).has("lat"));
	}

	@Test
	public void restDeleteAndReorderKeepEachIndexAtItsPosition() {
		open();
		menu("雁塔区", 1);
		// Rest and resume toggle the status between 2 and 1.
		waitFor(() -> !texts(act).contains("暂停配送"));
		assertEquals(1, zone(103, "status"));
		menu("雁塔区", 1);
		waitFor(() -> texts(act).contains("暂停配送"));
		assertEquals(2, zone(103, "status"));

		menu("长安区", 3);
		confirm();
		waitFor(() -> !texts(act).contains("长安区"));
		assertNull(server.find("zones", "id", 106));

		menu("碑林区", 2);
		dialog().findViewById(R.id.dso_bt_bottom).performClick();
		confirm();
		// Moved to the bottom, 碑林区 takes sn 1 and 雁塔区 sn 0, and each name still opens its own
		// detail.
		waitFor(() -> texts(act).contains("雁塔区\n暂停配送\n碑林区"));
		waitFor(() -> zone(101, "sn") == 1);
		assertEquals(0, zone(103, "sn"));
		for (String name : new String[] {"雁塔区", "碑林区"}) {
			assertTrue(texts(detail(name)).startsWith(name));
		}
	}

	@Test
	public void detailShowsChildrenAndSetsPartnerTemplates() {
		// Without its own template the zone's partners fall back to the parent's template or to
		// the default.
		server.find("zones", "id", 101).remove("fid");
		open();
		((View) view(act, "碑林区").getParent()).performClick();
		waitFor(() -> view(act, "南门") != null);
		ActZoneDetail d = detail("南门");
		waitFor(() -> texts(d).contains("鲜果坊\n郊区运费\n老街面馆\n申请合作\n默认"));
		ListView lv = d.findViewById(R.id.zad_lv_partner);
		// Long-pressing the second partner with a custom template at position 1 gives it "郊区运费".
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		dialog().findViewById(R.id.adf_rb_custom).performClick();
		((Spinner) dialog().findViewById(R.id.adf_sp_freight)).setSelection(1);
		confirm();
		waitFor(() -> texts(d).contains("老街面馆\n申请合作\n郊区运费"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// The first partner already has its own template, so its dialog opens with custom checked.
		assertTrue(((RadioButton) dialog().findViewById(R.id.adf_rb_custom)).isChecked());
		dialog().findViewById(R.id.adf_rb_as_father).performClick();
		confirm();
		waitFor(() -> texts(d).contains("鲜果坊\n默认"));
		assertEquals("[{\"pid\":1,\"aid\":103,\"fid\":2},{\"pid\":2,\"aid\":104,\"fid\":2}]",
				server.list("pafs").toString());
		assertTrue(texts(detail("碑林区")).contains("南门\n书院门\n郊区运费"));
	}

	@Test
	public void nestedDetailOpenedFromTheTreeShowsThePartnerTemplateOfItsParent() {
		// Adds 小寨 under 雁塔区 (father 103), so its detail can show the partner template of its
		// parent.
		server.list("zones").add(JsonParser.parseString("{\"id\":107,\"fk\":1,\"father\":103,\"name\":\"小寨\",\"status\":1,\"sn\":0}"));
		open();
		((View) view(act, "雁塔区").getParent()).performClick();
		waitFor(() -> view(act, "小寨") != null);
		ActZoneDetail d = detail("小寨");
		waitFor(() -> texts(d).contains("鲜果坊\n"));
		assertTrue(texts(d), texts(d).contains("鲜果坊\n郊区运费\n"));
	}

	@Test
	public void reorderMovesAndSendsFromAndTo() {
		open();
		menu("长安区", 2);
		AlertDialog d = dialog();
		ListView lv = d.findViewById(R.id.dso_lv);
		StringBuilder seen = new StringBuilder();
		for (int id : new int[] {R.id.dso_bt_up, R.id.dso_bt_up, R.id.dso_bt_down, R.id.dso_bt_bottom,
				R.id.dso_bt_down, R.id.dso_bt_top}) {
			d.findViewById(id).performClick();
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				// Snapshots of the three items are joined with "," and each ends with "|".
				seen.append(lv.getAdapter().getItem(i)).append(i == 2 ? "|" : ",");
			}
		}
		// Trace: up moves 长安区 to the top; a second up changes nothing; down moves it back; bottom
		// moves it last; a second down changes nothing; top moves it first again.
		assertEquals("长安区,碑林区,雁塔区|长安区,碑林区,雁塔区|碑林区,长安区,雁塔区|碑林区,雁塔区,长安区|"
				+ "碑林区,雁塔区,长安区|长安区,碑林区,雁塔区|", seen.toString());
		confirm();
		// After confirming, 长安区 has sn 0, 碑林区 1 and 雁塔区 2.
		waitFor(() -> zone(102, "sn") == 0);
		assertEquals(Arrays.asList(1L, 2L), Arrays.asList(zone(101, "sn"), zone(103, "sn")));
		assertTrue(texts(act).contains("长安区\n郊区运费\n碑林区\n市区运费\n雁塔区"));
	}

	@Test
	public void zoneKeepsItsTemplateIndex() throws Exception {
		List<BeanFreight> list = Arrays.asList(new BeanFreight(new JSONObject("{id:1}"), 0),
				new BeanFreight(new JSONObject("{id:2}"), 1), new BeanFreight(new JSONObject("{id:3}"), 2));
		// fid 3 matches the third template, index 2; an unknown fid 9 gives 3, the size of the
		// list; a missing fid gives 0.
		assertEquals(2, new BeanZone(new JSONObject("{fid:3,listChild:[]}"), 0, null, list).getIndexFreight());
		assertEquals(3, new BeanZone(new JSONObject("{fid:9,listChild:[]}"), 0, null, list).getIndexFreight());
		assertEquals(0, new BeanZone(new JSONObject("{listChild:[]}"), 0, null, list).getIndexFreight());
	}
}
