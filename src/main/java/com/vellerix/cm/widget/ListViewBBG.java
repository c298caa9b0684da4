/*
 * ListView that measures every row so it can sit inside a scrolling page at its full height
 * instead of scrolling on its own.
 */
package com.vellerix.cm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 在滚动页面中展开显示全部行的 ListView
 */
public final class ListViewBBG extends ListView {

	public ListViewBBG(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge bound makes the list measure all its rows; shifting by 2 keeps the
		// size within the bits a MeasureSpec keeps for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
