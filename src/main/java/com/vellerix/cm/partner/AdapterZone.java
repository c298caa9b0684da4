/*
 * Shows one partner's zone tree as nested ListViews: each row shows a zone's name and its
 * effective freight, and an opened row hosts another AdapterZone over that zone's children, down
 * to layer 2. The public constructor starts at MainDO's top-level zone list, which
 * ActPartnerDetail.rqGetAddr fills. Effective freight is the partner's map entry for the zone,
 * else the nearest ancestor's entry, else zone.getFreightFromZone(), else MainDO's default. A long
 * press opens a dialog to inherit or pick a custom freight from MainDO's freight list; saving
 * posts "set_paf" and, on success, updates the partner's zone-to-freight map and redraws.
 */
package com.vellerix.cm.partner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.cm.freight.BeanFreight;
import com.seldevan.cm.zone.BeanZone;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

final class AdapterZone extends BaseAdapter {

	private Activity mContext;
	
	private MainDO mCour = MainDO.getIns();
	
	private List<BeanZone> listZone;
	/**
	 * Nesting depth: 0 for the root adapter, since the public constructor leaves it at the int
	 * default, and one more for each child adapter.
	 */
	private int layer;
	
	private BeanPartner mPartner;
	
	AdapterZone(Activity mContext, BeanPartner mPartner) {
		InjectUtil.inject(this);
		this.mContext = mContext;
		this.listZone = mCour.getListZone();
		this.mPartner = mPartner;
	}
	
	private AdapterZone(Activity mContext, BeanPartner mPartner, List<BeanZone> listZone, int layer) {
		InjectUtil.inject(this);
		this.mContext = mContext;
		this.mPartner = mPartner;
		this.listZone = listZone;
		this.layer = layer;
	}
	
	@Override
	public int getCount() {
		return listZone.size();
	}

	@Override
	public BeanZone getItem(int position) {
		return listZone.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated each call, so each row gets its own
		// child adapter and listeners and nothing leaks in from a recycled row.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_zone, null, false);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.vTop = view.findViewById(R.id.iz_v);
		viewHolder.vName = view.findViewById(R.id.iz_v_name);
		viewHolder.tvName = (TextView) view.findViewById(R.id.iz_tv_name);
		viewHolder.tvFreight = (TextView) view.findViewById(R.id.iz_tv_freight);
		viewHolder.tvArrow = (TextView) view.findViewById(R.id.iz_tv_arrow);
		viewHolder.lv = (ListView) view.findViewById(R.id.iz_lv);
		
		viewHolder.vTop.setVisibility(View.VISIBLE);
		final BeanZone beanZone = listZone.get(position);
		viewHolder.tvName.setText(beanZone.getName());
		viewHolder.tvFreight.setText(getFreightName(beanZone));
		// Zones without children show no arrow and cannot be toggled, but still accept the long
		// press below.
		if (beanZone.getListZone().isEmpty()) {
			viewHolder.tvArrow.setVisibility(View.GONE);
		} else {
			viewHolder.tvArrow.setVisibility(View.VISIBLE);
			showItemList(beanZone, position, viewHolder);
			viewHolder.vName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The open flag lives on the BeanZone, so it survives redraws; it is the same
					// flag rqGetAddr presets.
					beanZone.setOpened(!beanZone.isOpened());
					showItemList(beanZone, position, viewHolder);
				}
			});
		}
		
		viewHolder.vName.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showDialogFreight(beanZone);
				return true;
			}
		});
		return view;
	}

	/**
	 * A zone with its own map entry shows that freight; otherwise the fallback chain of
	 * getFreightDef is used.
	 */
	private String getFreightName(BeanZone zone) {
		BeanFreight freight = mPartner.getMapZoneFreight().get(zone.getId());
		if (freight == null) {
			freight = getFreightDef(mPartner.getMapZoneFreight(), zone);
		}
		return freight.getName();
	}
	
	private class ViewHolder {
		View vTop;
		View vName;
		TextView tvName;
		TextView tvFreight;
		TextView tvArrow;
		ListView lv;
	}
	
	/**
	 * Rows in the layer-2 adapter show their ListView when opened but never get a child adapter,
	 * so adapters exist only at layers 0, 1 and 2.
	 */
	private void showItemList(BeanZone beanZone, int posi, ViewHolder viewHolder) {
		if (beanZone.isOpened()) {
			viewHolder.lv.setVisibility(View.VISIBLE);
			if (layer < 2) {
				List<BeanZone> listChild = beanZone.getListZone();
				// A new child adapter is built on every open and every redraw, over the same child
				// BeanZone objects.
				AdapterZone adapterZone = new AdapterZone(mContext, mPartner, listChild, layer + 1);
				viewHolder.lv.setAdapter(adapterZone);
			}
			viewHolder.tvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
		} else {
			viewHolder.lv.setVisibility(View.GONE);
			viewHolder.tvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_go, 0);
		}
	}
	
	private void showDialogFreight(final BeanZone beanZone) {
		final BeanPartner beanPartner = mPartner;
		final Long aid = beanZone.getId();
		
		View v = LayoutInflater.from(mContext).inflate(R.layout.addr_dialog_freight, null);
		final RadioButton rbAsFather = (RadioButton) v.findViewById(R.id.adf_rb_as_father);
		final RadioButton rbCustom = (RadioButton) v.findViewById(R.id.adf_rb_custom);
		final TextView tvFreightDef = (TextView) v.findViewById(R.id.adf_tv_freight);
		final Spinner spFreight = (Spinner) v.findViewById(R.id.adf_sp_freight);
		// A zone with no parent has no ancestor to inherit from, so the inherit option is labelled
		// as the default instead.
		if (beanZone.getfAddr() == null) {
			rbAsFather.setText(R.string.def);
		} else {
			rbAsFather.setText(R.string.addr_same_father);
		}
		// Spinner positions equal indexes in MainDO's freight list, which is why selection uses
		// getIndex and the save handler reads the chosen freight back from that same list.
		spFreight.setAdapter(new ArrayAdapter<BeanFreight>(
				mContext, android.R.layout.simple_dropdown_item_1line, mCour.getListFreight()));
		
		// Each listener unchecks the other button and swaps spinner and text visibility, keeping
		// the two choices exclusive.
		rbAsFather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbCustom.setChecked(false);
					spFreight.setVisibility(View.GONE);
					tvFreightDef.setVisibility(View.VISIBLE);
				}
			}
		});
		rbCustom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					rbAsFather.setChecked(false);
					spFreight.setVisibility(View.VISIBLE);
					tvFreightDef.setVisibility(View.GONE);
				}
			}
		});
		Map<Long, BeanFreight> mapZoneFreight = beanPartner.getMapZoneFreight();
		BeanFreight freightCustom = mapZoneFreight.get(aid);
		BeanFreight freightDef = getFreightDef(mapZoneFreight, beanZone);
		tvFreightDef.setText(freightDef.getName());
		// An entry for this exact zone means a custom choice; otherwise inherit is preselected and
		// the spinner starts at the inherited freight.
		if (freightCustom != null) {
			rbCustom.setChecked(true);
			spFreight.setSelection(freightCustom.getIndex());
		} else {
			rbAsFather.setChecked(true);
			spFreight.setSelection(freightDef.getIndex());
		}

		new AlertDialog.Builder(mContext).setTitle(beanZone.getName()).setView(v)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BeanFreight freight = null;
				// Choosing inherit sends a null freight, which rqSetPaf turns into a request
				// without "fid" and, on success, removal of the zone's map entry.
				if (!rbAsFather.isChecked()) {
					freight = mCour.getListFreight().get(spFreight.getSelectedItemPosition());
				}
				rqSetPaf(aid, freight);
			}
		}).create().show();
	}

	private BeanFreight getFreightDef(Map<Long, BeanFreight> mapFreight, BeanZone zone) {
		BeanFreight freight = getFreightDefFromPartnerMap(mapFreight, zone.getfAddr());
		if (freight == null) {
			freight = zone.getFreightFromZone();
			if (freight == null) {
				// 区域也没有运费，则采用全局默认值
				freight = mCour.getFreightDef();
			}
		}
		return freight;
	}
	
	/**
	 * Walks up the parents. The nearest ancestor with a partner entry wins; if none has one, null
	 * is returned and getFreightDef takes the zone's own or nearest ancestor's zone freight, then
	 * MainDO's default. For example, with zone Z under P under G and only G in the map, Z gets G's
	 * freight.
	 */
	private BeanFreight getFreightDefFromPartnerMap(Map<Long, BeanFreight> mapFreight, BeanZone zone) {
		BeanFreight freight = null;
		if (zone != null) {
			freight = mapFreight.get(zone.getId());
			if (freight == null) {
				freight = getFreightDefFromPartnerMap(mapFreight, zone.getfAddr());
			}
		}
		return freight;
	}

	/**
	 * Posts partner id, zone id and optional freight id to "set_paf"; the local map is changed
	 * only after the server reports success.
	 */
	private void rqSetPaf(final Long aid, final BeanFreight freight) {
		Map<String, Object> map = new HashMap<>();
		map.put("pid", mPartner.getId());
		if (freight != null) {
			map.put("fid", freight.getId());
		}
		map.put("aid", aid);
		String url = MyProperUtil.getUrl(mContext, "set_paf");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this.mContext) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					if (freight != null) {
						mPartner.getMapZoneFreight().put(aid, freight);
					} else {
						mPartner.getMapZoneFreight().remove(aid);
					}
					// Only this adapter is notified; redrawing its rows builds new child adapters
					// for open rows, so descendants that inherit the changed freight are redrawn
					// too.
					notifyDataSetChanged();
					Toast.makeText(mContext, R.string.t_set_freight_suc, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
}
