// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid.net;

import android.content.Context;

/** Callbacks of one DhNet request. */
public abstract class NetTask {
	final Context context;

	public NetTask(Context context) {
		this.context = context;
	}

	/** Runs on the worker thread, before doInUI. */
	public void doInBackground(Response response) {
	}

	/** Runs on the main thread; transfer is null. */
	public abstract void doInUI(Response response, Integer transfer);
}
