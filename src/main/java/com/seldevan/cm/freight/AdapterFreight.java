/*
 * Renders the shared template list as rows and reads each bean at draw time, so
 * notifyDataSetChanged from the activity shows adds, deletes and default changes. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.seldevan.cm.freight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.cm.R;

import java.util.List;

final class AdapterFreight extends BaseAdapter {
	private List<BeanFreight> _listFreight;
	private LayoutInflater _inflater;

	AdapterFreight(Context mContext, List<BeanFreight> listFreight) {
		this._listFreight = listFreight;
		_inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return _listFreight.size();
	}

	@Override
	public BeanFreight getItem(int position) {
		return _listFreight.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the template id, so it shifts when earlier rows are
		// removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = _inflater.inflate(R.layout.item_freight, null);
			holder.vName = convertView.findViewById(R.id.if_v_name);
			holder.tvName = (TextView) convertView.findViewById(R.id.if_tv_name);
			holder.tvDef = (TextView) convertView.findViewById(R.id.if_tv_def);
			holder.tvFreight = (TextView) convertView.findViewById(R.id.if_tv_freight);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BeanFreight freight = _listFreight.get(position);
		// The name row is made visible only when there is more than one template; with a single
		// one it is hidden, as the layout has it.
		if (getCount() > 1) {
			holder.vName.setVisibility(View.VISIBLE);
			holder.tvName.setText(freight.getName());
		} else {
			holder.vName.setVisibility(View.GONE);
		}
		holder.tvDef.setVisibility(freight.isDef() ? View.VISIBLE : View.GONE);
		// The freight text is the tax summary built from the bean's current values.
		holder.tvFreight.setText(freight.getCont());

		return convertView;
	}

	private class ViewHolder {
		View vName;
		TextView tvName;
		TextView tvDef;
		TextView tvFreight;
	}
}
