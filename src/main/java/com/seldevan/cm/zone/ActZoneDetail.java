/*
 * Shows one zone, found by a path of list positions, with its child zones and the partners whose
 * freight template applies to it. Opening it loads the partner list if MainDO has none. It then
 * loads partner freight maps for this zone and for each ancestor lacking one, and only then shows
 * the partners. When several freights exist and the courier has the multi-freight tag, a long
 * press on a partner opens a dialog. The dialog offers the inherited or default freight, or a
 * custom one. Saving posts the choice, and on success updates this zone's map and redraws the
 * partner list.
 */
package com.seldevan.cm.zone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.cm.freight.BeanFreight;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.constants.CourTag;
import com.vellerix.cm.partner.BeanPartner;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;
import com.vellerix.cm.utils.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActZoneDetail extends BaseAct {
	/**
	 * Intent key of an int array of positions; the last element is the top-level index and earlier
	 * elements step down into children.
	 */
	static final String				INTENT_NAME_POSIS	= "A";

	@InjectView(id = R.id.zad_wtb)
	private WdTopBar				wtb;
	@InjectView(id = R.id.zad_v_child)
	private View					vChild;
	@InjectView(id = R.id.zad_tv_freight)
	private TextView				tvFreight;
	@InjectView(click = "onClickCallback", id = R.id.zad_tv_set)
	private TextView				btSave;
	@InjectView(id = R.id.zad_lv_zone)
	private ListView				lvAddr;
	@InjectView(id = R.id.zad_lv_partner)
	private ListView				lvPartner;

	private BeanZone				_zone;
	private List<BeanZone>			_listZone;
	private AdapterPartner			_adapterPartner;
	private AdapterZone				_adapterZone;
	private ArrayAdapter<BeanFreight>	_adapterFreight;
	private MainDO					_cour				= MainDO.getIns();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_act_detail);
		// The freight dropdown exists only with more than one freight and the tag TAG_FREIGHT_MULTI.
		// While _adapterFreight is null, long-press editing does nothing.
		if (_cour.getListFreight().size() > 1 && _cour.hasTag(CourTag.TAG_FREIGHT_MULTI))
			_adapterFreight = new ArrayAdapter<BeanFreight>(this,
					android.R.layout.simple_dropdown_item_1line,
					_cour.getListFreight());
		initZone();
		initPartner();
	}

	private void initZone() {
		int[] posis = getIntent().getIntArrayExtra(INTENT_NAME_POSIS);
		// Example: posis {2,0,3} takes top-level zone 3, then its child 0, then that child's child
		// 2.
		BeanZone zone = _cour.getListZone().get(posis[posis.length - 1]);
		for (int i = posis.length - 2; i > -1; --i) {
			zone = zone.getListZone().get(posis[i]);
		}
		_zone = zone;
		wtb.setText(zone.getNameContainsFatherName());
		tvFreight.setText(zone.getFreightName());
		// A zone with no children hides the child section and leaves _adapterZone null.
		if (zone.getListZone().isEmpty())
			vChild.setVisibility(View.GONE);
		else {
			_listZone = zone.getListZone();
			_adapterZone = new AdapterZone(this, _listZone, _zone,
					posis.length - 1, lvAddr, _adapterFreight);
			lvAddr.setAdapter(_adapterZone);
		}
	}

	private void initPartner() {
		// With no partner list yet, partners are fetched first and rqGetPaf runs from their
		// success callback.
		if (_cour.getListPartner() == null) {
			rqGetPartner();
		} else {
			rqGetPaf();
		}
	}

	private void showPartner() {
		_adapterPartner = new AdapterPartner(this, _zone, _cour.getListPartner());
		lvPartner.setAdapter(_adapterPartner);
		lvPartner
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (_adapterFreight != null)
							showDialogFreight(_cour.getListPartner().get(position));
						return true;
					}
				});
	}

	public void onClickCallback(View v) {
	}

	private void showDialogFreight(final BeanPartner partner) {
		final Long pid = partner.getId();
		View v = LayoutInflater.from(this).inflate(R.layout.addr_dialog_freight,
				null);
		final RadioButton rbCustom = (RadioButton) v
				.findViewById(R.id.adf_rb_custom);
		final RadioButton rbAsFather = (RadioButton) v.findViewById(R.id.adf_rb_as_father);
		final TextView tvFreightDef = (TextView) v.findViewById(R.id.adf_tv_freight);
		final Spinner spFreight = (Spinner) v.findViewById(R.id.adf_sp_freight);
		// A zone without a father offers the default freight; otherwise it offers the father's.
		if (_zone.getfAddr() == null)
			rbAsFather.setText(R.string.def);
		else
			rbAsFather.setText(R.string.addr_same_father);
		spFreight.setAdapter(_adapterFreight);
		// The two radio buttons are switched by hand: checking one unchecks the other and swaps
		// the spinner for the default text.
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
		rbCustom
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rbAsFather.setChecked(false);
							spFreight.setVisibility(View.VISIBLE);
							tvFreightDef.setVisibility(View.GONE);
						}
					}
				});
		// take the custom freight out so the default freight lookup ignores it
		BeanFreight freightCustom = _zone.getMapPartnerFreight().remove(pid);
		// With the custom entry removed, this lookup yields the freight the partner gets without
		// one; the courier default is the last fallback.
		BeanFreight freightDef = _zone.getPartnerFreight(pid);
		if (freightDef == null)
			freightDef = _cour.getFreightDef();
		if (freightDef != null) {
			tvFreightDef.setText(freightDef.getName());
		}
		if (freightCustom != null) {
			rbCustom.setChecked(true);
			// The freight's getIndex is used as the spinner position.
			spFreight.setSelection(freightCustom.getIndex());
			// The custom freight goes back into the map, so opening the dialog leaves the zone's
			// data unchanged.
			_zone.getMapPartnerFreight().put(pid, freightCustom);
		} else {
			rbAsFather.setChecked(true);
			if (freightDef != null)
				spFreight.setSelection(freightDef.getIndex());
		}
		new AlertDialog.Builder(this)
				.setTitle(partner.getPname())
				.setView(v)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.seldevan.common.R.string.save,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								BeanFreight freight;
								// Choosing the inherited option sends no fid, and on success the
								// partner's entry is removed from this zone's map.
								if (rbAsFather.isChecked())
									freight = null;
								else {
									// The spinner position indexes the same freight list its
									// adapter was built from.
									freight = _cour.getListFreight().get(
											spFreight.getSelectedItemPosition());
								}
								rqSetPaf(pid, freight);
							}
						}).create().show();
	}

	private void rqGetPartner() {
		NetUtil.getInstance()
				.getPartnerList(this, new NetUtil.HandlerNetSuc() {
					@Override
					public void handle() {
						rqGetPaf();
					}
				});
	}

	/**
	 * Loads the partner freights of this zone, then of each ancestor without them (the inherited
	 * template is looked up there), and shows the partners once all are loaded.
	 */
	private void rqGetPaf() {
		// Climbs from this zone to the first zone whose map is still null. Example: this zone is
		// loaded but its father is not, so the father's map is requested. Each success calls
		// rqGetPaf again until none is missing, and then the partners are shown. On a failed
		// response nothing further is requested.
		BeanZone zone = _zone;
		while (zone != null && zone.getMapPartnerFreight() != null)
			zone = zone.getfAddr();
		if (zone == null) {
			showPartner();
			return;
		}
		final BeanZone zoneRq = zone;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("aid", zoneRq.getId());
		final String url = MyProperUtil.getUrl(this, "get_paf_list");
		new DhNet(url, map).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer urlId) {
				if (BbgJSONUtil.isSuc(response)) {
					final JSONArray ja = BbgJSONUtil.getJSONArray(response.jSON(), "data");
					final int length = ja.length();
					Map<Long, BeanFreight> map = new HashMap<Long, BeanFreight>(length);
					JSONObject jo;
					for (int i = 0; i < length; ++i) {
						jo = BbgJSONUtil.getJSONObjectAt(ja, i);
						// A row without fid looks up freight 0.
						map.put(BbgJSONUtil.getLong(jo, "pid"), _cour.getFreight(BbgJSONUtil.getLong(jo, "fid",
								0L)));
					}
					zoneRq.setMapPartnerFreight(map);
					rqGetPaf();
				}
			}
		});
	}

	private void rqSetPaf(final Long pid, final BeanFreight freight) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pid", pid);
		// The fid is left out when the partner should inherit.
		if (freight != null)
			map.put("fid", freight.getId());
		// The aid is always this zone's id, even though rqGetPaf may have loaded maps for
		// ancestors.
		map.put("aid", _zone.getId());
		final String url = MyProperUtil.getUrl(this, "set_paf");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer urlId) {
				// The local map changes only after the server reports success.
				if (BbgJSONUtil.isSuc(response)) {
					if (freight != null)
						_zone.getMapPartnerFreight().put(pid, freight);
					else
						_zone.getMapPartnerFreight().remove(pid);
					_adapterPartner.notifyDataSetChanged();
					Toast.makeText(ActZoneDetail.this,
							R.string.t_set_freight_suc, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
}
