package com.vellerix.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.vellerix.cm.activity.ActLogin;
import com.vellerix.cm.app.BbgShopApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the manifest's launcher under BbgShopApplication. Prints what it shows. */
public class AppStartTest extends AppTestBase {
	@Test
	public void launcherShowsLoginForm() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BbgShopApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ActLogin.class.getName(), launch.getComponent().getClassName());
		ActLogin login = Robolectric.buildActivity(ActLogin.class, launch).setup().get();
		String screen = texts(login);
		System.out.println("== first screen ==\n" + screen);
		assertTrue(screen.contains(login.getString(R.string.common_al_login)));
		assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.al_et_passwd).getVisibility());
	}
}
