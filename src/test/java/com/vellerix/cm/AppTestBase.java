package com.vellerix.cm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vellerix.cm.activity.ActLogin;
import com.vellerix.cm.activity.ActMain;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import net.duohuo.dhroid.net.DhNet;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server: the server starts in-process on a
 * free port (or -Dstandin.port names one already running) and the JVM's https proxy settings send
 * the app's requests to it. HTTPS connections trust exactly the stand-in's certificate (made for
 * the app's host in target/standin.p12); hostnames are checked as usual. Conscrypt is off: put
 * first among the JVM's providers it would also serve the JDK's own TLS code, whose set-up fails
 * on it (EC parameters of the sect* curves).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		String port = System.getProperty("standin.port");
		if (port == null) {
			if (server == null) {
				server = StandInServer.start(0);
			}
			port = Integer.toString(server.port());
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		HttpsURLConnection.setDefaultSSLSocketFactory(StandInServer.sslContext().getSocketFactory());
	}

	@Before
	public void resetServer() {
		if (server != null) {
			server.reset();
		}
	}

	/**
	 * Lets the requests still running end inside this test, then clears the singletons the app
	 * keeps in static fields, which outlive a test in Robolectric's sandbox.
	 */
	@After
	public void resetStatics() throws Exception {
		waitForRequests();
		String[][] fields = {{"com.vellerix.cm.app.MainDO", "ins"}, {"com.vellerix.cm.app.DBHelper", "mDbHelper"},
				{"com.vellerix.cm.hr.DBWorker", "_ins"}, {"com.vellerix.cm.partner.DBPartner", "_dbPartner"},
				{"com.vellerix.cm.utils.NetUtil", "_netUtil"}, {"com.seldevan.cm.order.DBOrder", "ins"},
				{"com.seldevan.cm.order.DBOrderGoods", "ins"}, {"com.vellerix.cm.receiver.PushMessageReceiver", "handlerNewOrder"},
				{"com.seldevan.cm.order.ViewOrderList", "_mapNoPartner"}, {"com.seldevan.cm.order.ViewOrderList", "_setAdapterNoPartner"},
				{"com.seldevan.cm.order.ViewOrderList", "_mapNoWorker"}, {"com.seldevan.cm.order.ViewOrderList", "_setAdapterNoWorker"}};
		for (String[] f : fields) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			Object value = field.get(null);
			if (value instanceof Map) {
				((Map<?, ?>) value).clear();
			} else if (value instanceof Collection) {
				((Collection<?>) value).clear();
			} else {
				field.set(null, null);
			}
		}
	}

	/** Waits until no request is running or queued and their answers are handled. */
	protected static void waitForRequests() throws Exception {
		Field executor = DhNet.class.getDeclaredField("executor");
		executor.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(null);
		for (int i = 0; i < 2; i++) {
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		}
	}

	/** Idles the main looper until the condition holds (answers arrive off the main thread). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Signs in on the launcher with an account and opens the screen it starts. */
	protected static ActMain signIn(String account, String passwd) {
		ActLogin login = Robolectric.buildActivity(ActLogin.class).setup().get();
		((EditText) login.findViewById(R.id.al_et_account)).setText(account);
		((EditText) login.findViewById(R.id.al_et_passwd)).setText(passwd);
		login.findViewById(R.id.al_bt_login).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ActMain.class, next).setup().get();
	}

	/** Signs in and opens a screen from an entry of the management tab. */
	protected static <T extends Activity> T openFromTab03(int entry, Class<T> screen) {
		ActMain main = signIn();
		main.findViewById(R.id.am_tv_tab_03).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(entry).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Signs in with the seeded captain. */
	protected static ActMain signIn() {
		return signIn("zhanzhang", "123456");
	}

	/** The texts a screen shows, in layout order, one per line. */
	protected static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText().length() > 0 || tv.getHint() == null ? tv.getText() : "[" + tv.getHint() + "]";
			if (text.length() > 0) {
				sb.append(text).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
