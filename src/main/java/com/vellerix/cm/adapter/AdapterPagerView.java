/*
 * Pager adapter over a fixed array of views. Each view is added to the pager when instantiated and
 * removed when destroyed, and the view itself serves as the page key.
 */
package com.vellerix.cm.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定页面的 ViewPager 适配器，titles 与 views 按下标对应。
 */
public final class AdapterPagerView extends PagerAdapter {

	private View[] views;
	private String[] titles;

	public AdapterPagerView(View[] views, String[] titles) {
		this.views = views;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return views.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so this relies on destroyItem having removed it before
		// it is instantiated again.
		container.addView(views[position]);
		return views[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles must be at least as long as views.
		return titles[position];
	}
}
