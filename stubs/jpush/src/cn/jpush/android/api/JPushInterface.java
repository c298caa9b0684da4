// Stand-in for the JPush client library (cn.jpush.android.api), written from this app's callers.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static final String TAG = "JPush";
	private static boolean debugMode;
	/** The alias last registered for this device. */
	static String alias;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** No connection is made. */
	public static void init(Context context) {
		if (debugMode)
			Log.d(TAG, "init " + context.getPackageName());
	}

	/** Registers the device's alias with the push service; the stand-in keeps it. */
	public static void setAlias(Context context, int sequence, String alias) {
		JPushInterface.alias = alias;
		if (debugMode)
			Log.d(TAG, "setAlias " + sequence + " " + alias);
	}
}
