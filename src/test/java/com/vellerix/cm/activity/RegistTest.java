/*
 * Covers the two-step registration reached from the sign-in screen. Step one, ActRegist, checks
 * that the password matches its repeat. It then creates the account on the server, keeps the
 * account name in SharedPref and opens ActRegistNext. Step two sends a courier's name and phone
 * and closes on success. Since AppTestBase resets the server before each test, records that one
 * test creates are gone in the next.
 */
package com.vellerix.cm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.R;
import com.vellerix.cm.app.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistTest extends AppTestBase {
	@Test
	public void signInScreenOpensRegistrationAndStepOneCreatesAccount() {
		ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
		View regist = login.findViewById(R.id.al_tv_regist);
		assertEquals(View.VISIBLE, regist.getVisibility());
		regist.performClick();
		// The link starts ActRegist directly; the returned intent is then reused so step one sees
		// whatever the sign-in screen put in it.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ActRegist.class.getName(), intent.getComponent().getClassName());

		ActRegist act = stepOne(intent, "xiaoming", "abc123", "abc123");
		Intent next = nextStarted(act);
		assertEquals(ActRegistNext.class.getName(), next.getComponent().getClassName());
		// The long extra "1" is checked only for the value 0; a missing extra would read back as
		// the default -1 and fail.
		assertEquals(0, next.getLongExtra("1", -1));
		assertTrue(act.isFinishing());
		// The account name is stored locally as soon as step one succeeds, before step two is
		// sent.
		assertEquals("xiaoming", SharedPref.getIns().getAccount());
		assertEquals("abc123", server.find("users", "account", "xiaoming").get("passwd").getAsString());
	}

	@Test
	public void stepTwoSendsTheCourierAndCloses() {
		ActRegistNext act = Robolectric.buildActivity(ActRegistNext.class).setup().get();
		((EditText) act.findViewById(R.id.arn_et_name)).setText("小明");
		((EditText) act.findViewById(R.id.arn_et_tel)).setText("13912345678");
		act.findViewById(R.id.arn_bt_apply).performClick();
		waitFor(act::isFinishing);
		assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
		JsonObject cour = server.find("couriers", "name", "小明");
		assertEquals("13912345678", cour.get("tel").getAsString());
	}

	@Test
	public void registrationCodesAndChecks() {
		// a mismatched repeat is refused before any request
		ActRegist act = stepOne(new Intent(), "xiaoming", "abc123", "abc124");
		assertEquals(act.getString(R.string.t_check_new_passwd), ShadowToast.getTextOfLatestToast());
		// No user row proves the mismatch stopped the flow before any request was sent.
		assertNull(server.find("users", "account", "xiaoming"));
		// 728: the account exists with this password, so step two opens again
		act = stepOne(new Intent(), "lisi", "123456", "123456");
		assertNotNull(nextStarted(act));
		// another code shows the server's message and stays
		act = stepOne(new Intent(), "lisi", "000000", "000000");
		waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(act.isFinishing());
		// step two checks the name and the phone
		ActRegistNext next = Robolectric.buildActivity(ActRegistNext.class).setup().get();
		next.findViewById(R.id.arn_bt_apply).performClick();
		assertEquals(next.getString(R.string.arn_t_name_not_null), ShadowToast.getTextOfLatestToast());
		((EditText) next.findViewById(R.id.arn_et_name)).setText("小明");
		((EditText) next.findViewById(R.id.arn_et_tel)).setText("12345");
		next.findViewById(R.id.arn_bt_apply).performClick();
		assertEquals(next.getString(R.string.contact_t_illegal), ShadowToast.getTextOfLatestToast());
		// The server was reset before this test, so an empty courier list shows that neither
		// refused attempt reached it.
		assertEquals(0, server.list("couriers").size());
	}

	/**
	 * Fills the three fields of step one and submits. It returns at once, so callers wait for
	 * whatever result they expect.
	 */
	private static ActRegist stepOne(Intent intent, String account, String passwd, String repeat) {
		ActRegist act = Robolectric.buildActivity(ActRegist.class, intent).setup().get();
		((EditText) act.findViewById(R.id.id_register_username)).setText(account);
		((EditText) act.findViewById(R.id.id_register_password)).setText(passwd);
		((EditText) act.findViewById(R.id.id_register_repassword)).setText(repeat);
		act.findViewById(R.id.id_next).performClick();
		return act;
	}

	/**
	 * Waits until the activity starts something, then takes that intent off the shadow's queue.
	 */
	private static Intent nextStarted(ActRegist act) {
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).getNextStartedActivity();
	}
}
