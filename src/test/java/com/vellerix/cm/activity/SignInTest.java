/*
 * Covers signing in with the seeded captain. A fresh sign-in fills MainDO from the server, writes
 * the station and user to the local database and sets the push alias. A later start with the same
 * database signs in again automatically, without setting the alias. Empty fields and a wrong
 * password keep the sign-in screen open. The second test simulates the restart by clearing the
 * app's static singletons and the alias field, then running Application.onCreate again.
 */
package com.vellerix.cm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.seldevan.common.util.BbgApplication;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

public class SignInTest extends AppTestBase {
	@Test
	public void captainSignsInAndLoginIsStored() throws Exception {
		// The extra fields are set on the server's station row before sign-in, so the values
		// checked below must have come through the sign-in answer.
		server.find("stations", "id", 1).addProperty("tag", 8192);
		server.find("stations", "id", 1).addProperty("fid", 7);
		signIn();
		MainDO mainDO = MainDO.getIns();
		assertEquals(1, mainDO.getId());
		assertEquals(10, mainDO.getUid());
		assertEquals(1001, mainDO.getUdid());
		assertEquals(7, mainDO.getFid());
		assertEquals(8192, mainDO.getTag());
		// The join ties each user row to its station through user.fk = main.idloc, so one row
		// proves both were stored and linked.
		Cursor c = BbgApplication.getDbHelper().getReadableDatabase().rawQuery(
				"select main.id, main.name, main.status, user.uid, user.account from main, user where user.fk = main.idloc", null);
		assertTrue(c.moveToFirst());
		assertEquals("1 南门配送站 1 10 zhanzhang", c.getLong(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getLong(3) + " " + c.getString(4));
		// a fresh sign-in registers the push alias of the captain
		assertEquals("c10", alias());
	}

	@Test
	public void storedLoginSignsInAgainAtNextStart() throws Exception {
		ActMain first = signIn();
		waitFor(() -> texts(first).contains("鲜果坊\n南门外大街1号"));
		// the next start: new singletons, the same database
		resetStatics();
		// JPushInterface keeps the alias in a static field; it is cleared so the check below only
		// sees what the automatic sign-in sets.
		Field alias = JPushInterface.class.getDeclaredField("alias");
		alias.setAccessible(true);
		alias.set(null, null);
		// Running onCreate again stands for a new process, since resetStatics already dropped
		// MainDO and the database helper.
		RuntimeEnvironment.getApplication().onCreate();
		ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
		// ActLogin forwards at once when a login is stored, without any click, and finishes
		// itself.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ActMain.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isAutoLogin", false));
		assertTrue(login.isFinishing());
		assertEquals(1001, MainDO.getIns().getUdid());
		ActMain main = Robolectric.buildActivity(ActMain.class, next).setup().get();
		// The alias stays null, so the automatic path leaves the push alias alone.
		assertNull(alias());
		// the shops are read back from the local table, with their addresses
		waitFor(() -> texts(main).contains("陈一"));
		assertTrue(texts(main), texts(main).contains("取：\n鲜果坊\n南门外大街1号\n"));
	}

	@Test
	public void failedOrEmptySignInStays() {
		ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
		// Both fields are still empty; the account is checked first, so its message appears before
		// the password's.
		login.findViewById(R.id.al_bt_login).performClick();
		assertEquals(login.getString(R.string.t_account_null), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.al_et_account)).setText("zhanzhang");
		login.findViewById(R.id.al_bt_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// refused before any request: no progress dialog
		assertNull(ShadowDialog.getLatestDialog());

		((EditText) login.findViewById(R.id.al_et_passwd)).setText("654321");
		login.findViewById(R.id.al_bt_login).performClick();
		waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// MainDO keeps its default id 0, so a refused sign-in stores nothing.
		assertEquals(0, MainDO.getIns().getId());
	}

	/**
	 * Reads JPushInterface's static alias field through reflection; the tests only compare it with
	 * an expected value or null.
	 */
	private static Object alias() throws Exception {
		Field f = JPushInterface.class.getDeclaredField("alias");
		f.setAccessible(true);
		return f.get(null);
	}
}
