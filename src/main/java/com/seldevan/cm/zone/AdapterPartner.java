/*
 * Fills one list row per partner with its name, its status text from resources, and the name of
 * the freight template that applies to it in the bound zone. Rows are recycled through a holder
 * stored in the view's tag, so the three view lookups run only when a row is first inflated. The
 * freight is resolved per row through the zone, which checks zone templates up its parent chain
 * before any per-partner mapping.
 */
package com.seldevan.cm.zone;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevan.cm.freight.BeanFreight;
import com.vellerix.cm.R;
import com.vellerix.cm.partner.BeanPartner;

import java.util.List;

final class AdapterPartner extends BaseAdapter {

	private LayoutInflater _inflater;
	private List<BeanPartner> _listPartner;
	private Resources _resources;
	private BeanZone _zone;

	AdapterPartner(Context mContext, BeanZone zone,
			List<BeanPartner> listPartner) {
		_listPartner = listPartner;
		_inflater = LayoutInflater.from(mContext);
		_resources = mContext.getResources();
		_zone = zone;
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
		// Row ids are just positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// With a null parent, the row's layout params are not taken from the list view.
			convertView = _inflater.inflate(R.layout.item_partner, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.ip_tv_name);
			viewHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.ip_tv_status);
			viewHolder.tvFreight = (TextView) convertView
					.findViewById(R.id.ip_tv_freight);
			convertView.setTag(viewHolder);
		} else {
			// The holder was attached by setTag when this row was first inflated, so the lookups
			// are skipped on reuse.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BeanPartner beanPartner = _listPartner.get(position);
		viewHolder.tvName.setText(beanPartner.getPname());
		viewHolder.tvStatus.setText(beanPartner.getStatusName(_resources));

		BeanFreight freight = _zone.getPartnerFreight(beanPartner.getId());
		if (freight != null) {
			viewHolder.tvFreight.setText(freight.getName());
		} else {
			// No template was found on the zone chain or in the partner maps, so the default text
			// resource is shown.
			viewHolder.tvFreight.setText(R.string.def);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvStatus;
		TextView tvFreight;
	}
}
