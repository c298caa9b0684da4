/*
 * Checks the app's first start from end to end. The manifest's launcher intent must resolve to
 * ActLogin under BbgShopApplication, and the sign-in form must render. Signing in with the seeded
 * captain must then start ActMain, which shows its four tabs. Each screen is flattened by
 * AppTestBase.texts and printed so a failing assertion can be compared with what was really shown.
 */
package com.vellerix.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.vellerix.cm.activity.ActLogin;
import com.vellerix.cm.activity.ActMain;
import com.vellerix.cm.app.BbgShopApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the manifest's launcher under BbgShopApplication, then the seeded captain
 * signing in against the stand-in server. Prints what each screen shows.
 */
public class AppStartTest extends AppTestBase {
	@Test
	public void launcherShowsLoginFormAndSignsIn() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BbgShopApplication);
		// The launch intent comes from the packaged manifest, so this fails if the launcher entry
		// moves away from ActLogin.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ActLogin.class.getName(), launch.getComponent().getClassName());
		ActLogin login = Robolectric.buildActivity(ActLogin.class, launch).setup().get();
		String screen = texts(login);
		System.out.println("== first screen ==\n" + screen);
		// Empty fields appear as their hint in brackets, because texts() puts the hint in when a
		// TextView has no text.
		assertTrue(screen.contains("[账号]\n[密码]\n登录"));

		((EditText) login.findViewById(R.id.al_et_account)).setText("zhanzhang");
		((EditText) login.findViewById(R.id.al_et_passwd)).setText("123456");
		login.findViewById(R.id.al_bt_login).performClick();
		// The sign-in answer is handled off the main thread, so the test idles the main looper
		// until ActLogin has started its next screen.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// ActMain is built from the very intent ActLogin started, so any extras it passed reach
		// the new screen.
		ActMain main = Robolectric.buildActivity(ActMain.class, shadowOf(login).getNextStartedActivity()).setup().get();
		screen = texts(main);
		System.out.println("== signed in ==\n" + screen);
		assertTrue(screen.contains("订单\n财务\n管理\n设置"));
	}
}
