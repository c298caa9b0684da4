// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid.view;

import android.content.Context;
import android.widget.ListView;

/** A ListView that can be pulled to refresh; mode: 1 = from the top, 2 = from the bottom, 3 = both. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, int mode) {
		super(context, mode);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}
}
