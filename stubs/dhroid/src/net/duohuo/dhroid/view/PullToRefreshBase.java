// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame around a scrollable view that watches the touch stream: a drag of more than PULL_PX
 * down while the view is at its top calls onRefresh(1), up while it is at its bottom
 * onRefresh(2). No new refresh starts until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
	public interface OnRefreshListener {
		/** direction: 1 = pulled down from the top, 2 = pulled up from the bottom. */
		void onRefresh(int direction);
	}

	private static final float PULL_PX = 80;

	/** 1 = from the top only, 2 = from the bottom only, 3 = both. */
	private final int mode;
	private final T refreshableView;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float lastY;
	/** Distance dragged while at an edge: > 0 down at the top, < 0 up at the bottom. */
	private float pull;

	public PullToRefreshBase(Context context, int mode) {
		super(context);
		this.mode = mode;
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float d = y - lastY;
			lastY = y;
			if (d > 0 && (mode & 1) != 0 && !refreshableView.canScrollVertically(-1))
				pull = Math.max(pull, 0) + d;
			else if (d < 0 && (mode & 2) != 0 && !refreshableView.canScrollVertically(1))
				pull = Math.min(pull, 0) + d;
			else if (d != 0)
				pull = 0;
			if (!refreshing && listener != null && Math.abs(pull) > PULL_PX) {
				refreshing = true;
				int direction = pull > 0 ? 1 : 2;
				pull = 0;
				listener.onRefresh(direction);
			}
			break;
		default:
			break;
		}
		// Claims the DOWN so that the rest of the gesture comes here even over an empty list.
		return super.dispatchTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}
}
