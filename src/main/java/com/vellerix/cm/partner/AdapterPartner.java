/*
 * ListView adapter over the partner list it is given, showing each partner's name and status text.
 * Rows are recycled, with a ViewHolder stored in each row's tag. The list is held by reference, so
 * callers change beans in place and then call notifyDataSetChanged.
 */
package com.vellerix.cm.partner;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellerix.cm.R;

import java.util.List;

final class AdapterPartner extends BaseAdapter {
	private LayoutInflater _inflater;
	private List<BeanPartner> _listPartner;
	private Resources _resources;
	
	AdapterPartner(Context mContext, List<BeanPartner> listPartner) {
		this._listPartner = listPartner;
		_inflater = LayoutInflater.from(mContext);
		_resources = mContext.getResources();
	}
	
	@Override
	public int getCount() {
		return _listPartner.size();
	}

	@Override
	public Object getItem(int position) {
		return _listPartner.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, matching how ActPartner passes positions to the detail screen.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// With a null parent, the layout_* attributes on item_partner's root are not applied.
			convertView = _inflater.inflate(R.layout.item_partner, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.ip_tv_name);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.ip_tv_status);
			viewHolder.tvFreight = (TextView) convertView.findViewById(R.id.ip_tv_freight);
			// The tag keeps the holder so a recycled row skips findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BeanPartner beanPartner = _listPartner.get(position);
		viewHolder.tvName.setText(beanPartner.getPname());
		// getStatusName needs Resources to turn the status code into display text.
		viewHolder.tvStatus.setText(beanPartner.getStatusName(_resources));
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvStatus;
		TextView tvFreight;
	}
}
