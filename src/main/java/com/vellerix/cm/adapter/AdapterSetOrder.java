/*
 * List adapter for the sort dialog, with one row per name and the row at selectedItem drawn light
 * gray. names is kept as given, so in-place changes by the caller show after the list is
 * refreshed.
 */
package com.vellerix.cm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.cm.R;

/**
 * 排序对话框的列表适配器。names 由调用方就地调整，选中行以背景色区分。
 */
public final class AdapterSetOrder extends BaseAdapter {

	private Context context;
	private String[] names;
	/**
	 * -1 matches no row, so nothing is highlighted until an index is set.
	 */
	private int selectedItem = -1;

	public AdapterSetOrder(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	public void setSelectedItem(int selectedItem) {
		// Only stores the index; the caller must refresh the list to redraw it.
		this.selectedItem = selectedItem;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given; reused rows are fully rebound
			// below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_set_order, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.iso_tv_name);
		tvName.setText(names[position]);
		// Both colors are set every time, so a recycled row does not keep an old highlight.
		convertView.setBackgroundColor(position == selectedItem ? Color.LTGRAY : Color.TRANSPARENT);
		return convertView;
	}
}
