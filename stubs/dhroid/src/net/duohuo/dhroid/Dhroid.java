// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid;

import android.app.Application;
import android.content.Context;

public final class Dhroid {
	/** The application context, kept for the parts that need one. */
	static Context appContext;

	private Dhroid() {
	}

	public static void init(Application app) {
		appContext = app;
	}
}
