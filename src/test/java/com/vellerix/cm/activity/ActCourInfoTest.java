/*
 * Covers the station info screen opened from the management tab. It checks that the name and phone
 * are fetched once after sign-in and then served from the MainDO cache. Saving is checked three
 * ways: refused locally when the name is blank, refused by the server when the station id is
 * unknown, and accepted otherwise. Only a success changes the cache, the server row and the
 * screen, and the saved values are trimmed.
 */
package com.vellerix.cm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActCourInfoTest extends AppTestBase {
	/**
	 * openFromTab03 signs in first, so every test starts from a fresh fetch of the station.
	 */
	private static ActCourInfo open() {
		ActCourInfo info = openFromTab03(R.id.mt3_base_info, ActCourInfo.class);
		// after a sign-in the station's info is fetched first
		waitFor(() -> field(info, R.id.aci_et_tel).length() > 0);
		return info;
	}

	private static String field(ActCourInfo info, int id) {
		return ((EditText) info.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNameAndPhoneFetchedWhenNotKnown() {
		ActCourInfo fetched = open();
		assertEquals("南门配送站", field(fetched, R.id.aci_et_name));
		assertEquals("13800000001", field(fetched, R.id.aci_et_tel));
		// known now: the next open shows the cache without asking again
		server.find("stations", "id", 1).addProperty("name", "南门站");
		// The server row now holds a different name, so still seeing the first name proves the
		// screen read the cache and made no request.
		ActCourInfo cached = Robolectric.buildActivity(ActCourInfo.class).setup().get();
		assertEquals("南门配送站", field(cached, R.id.aci_et_name));
	}

	@Test
	public void saveRefusesEmptyNameAndChangesCacheOnlyOnSuccess() {
		ActCourInfo info = open();
		EditText name = info.findViewById(R.id.aci_et_name);
		EditText tel = info.findViewById(R.id.aci_et_tel);
		// A name of only spaces counts as empty, so the check must trim before testing for length.
		name.setText("  ");
		info.findViewById(R.id.cwtb_tv_right).performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

		name.setText("南门新站");
		// a station the server doesn't know is refused
		JsonObject station = server.find("stations", "id", 1);
		station.addProperty("id", 99);
		info.findViewById(R.id.cwtb_tv_right).performClick();
		// A refusal leaves nothing visible to wait for, so the test waits a fixed 1.5 s and then
		// checks that neither side changed.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("南门配送站", MainDO.getIns().getName());
		assertEquals("南门配送站", station.get("name").getAsString());
		assertFalse(info.isFinishing());

		station.addProperty("id", 1);
		// The padding is checked below: the server row and MainDO both hold the phone without its
		// spaces.
		tel.setText(" 029-88880000 ");
		info.findViewById(R.id.cwtb_tv_right).performClick();
		waitFor(info::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("南门新站", station.get("name").getAsString());
		assertEquals("029-88880000", station.get("tel").getAsString());
		assertEquals("南门新站", MainDO.getIns().getName());
		assertEquals("029-88880000", MainDO.getIns().getTel());
		assertTrue(texts(info).contains("南门新站"));
	}
}
