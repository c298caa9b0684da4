/*
 * Lists an order's goods as single-line text rows from an OrderGoodsBean array, showing each
 * item's getCont text in the item_order_goods layout.
 */
package com.seldevan.cm.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.cm.R;

final class AdapterOrderGoods extends BaseAdapter {
	private LayoutInflater _layoutInflater;
	private OrderGoodsBean[] _listGoods;

	AdapterOrderGoods(Context mContext, OrderGoodsBean[] listGoods) {
		_listGoods = listGoods;
		_layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The array must be non-null; unlike AdapterOrder, there is no empty fallback.
		return _listGoods.length;
	}

	@Override
	public Object getItem(int position) {
		return _listGoods[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.item_order_goods,
					null);
			tv = (TextView) convertView.findViewById(R.id.iog_tv);
			// The tag holds the TextView itself, since each row has only one view to cache.
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}

		tv.setText(_listGoods[position].getCont());
		return convertView;
	}

}
