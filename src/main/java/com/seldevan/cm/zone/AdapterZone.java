/*
 * Shows a tree of delivery zones up to three levels deep as nested lists, and lets the user add,
 * edit, suspend, reorder and delete zones through dialogs backed by HTTP requests. Each zone row
 * expands into its own ListView, driven by a child AdapterZone one layer deeper, and a final extra
 * row opens the add dialog. Long-pressing a row opens an options menu. Each option leads to a
 * dialog, then a DhNet request, and on success the in-memory BeanZone list, its indexes and the
 * display are updated. The add/edit dialog keeps its views and the chosen coordinates in fields,
 * which setLatLng later reads. The reorder dialog shares the from and to fields between its button
 * listener and its confirm handler.
 */
package com.seldevan.cm.zone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.cm.freight.BeanFreight;
import com.vellerix.cm.R;
import com.vellerix.cm.adapter.AdapterSetOrder;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.constants.CourTag;
import com.vellerix.cm.constants.MerStatus;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

/**
 * Adapter for one level of the zone tree, holding that level's zones plus one trailing "add" row.
 */
final class AdapterZone extends BaseAdapter implements Serializable {

	private static final long serialVersionUID = 1L;
	private Activity mContext;
	private List<BeanZone> listZone;
	/**
	 * Parent zone of this level, or null at the top level. It supplies the name prefix, the
	 * "father" request field and the inherited freight.
	 */
	private BeanZone fAddrBean;
	private ArrayAdapter<BeanFreight> _adapterFreight;
	/**
	 * This field and the next ones down to _rbYes are reassigned each time showDialogAddr or
	 * initViewOfLocation inflates a dialog, so they always point at the most recently opened
	 * add/edit dialog.
	 */
	private EditText _etAddr;
	private View vLatLng;
	private TextView tvLat;
	private TextView tvLng;
	/**
	 * Depth of this level: 0 for the top-level constructor, and one more for each nested adapter.
	 */
	private int layer;
	/**
	 * Position of the zone when the reorder dialog opened.
	 */
	private int from;
	/**
	 * Current target position in the reorder dialog, moved by MyOnClickListener.
	 */
	private int to;
	private ListView lvCurrent;
	/**
	 * Last coordinates passed to setLatLng. Only setLatLng assigns them, so they carry over
	 * between dialogs.
	 */
	private Double _lat;
	private Double _lng;
	private MainDO mCour = MainDO.getIns();
	private RadioButton _rbYes;

	/**
	 * Top-level constructor over MainDO's zone list. The freight adapter is created only when
	 * there is more than one freight and the tag TAG_FREIGHT_MULTI is set. Otherwise it stays null
	 * and the add/edit dialog hides its freight section.
	 */
	AdapterZone(Activity mContext, ListView lvCurrent) {
		this.mContext = mContext;
		listZone = mCour.getListZone();
		this.lvCurrent = lvCurrent;
		if (mCour.getListFreight().size() > 1) {
			if (mCour.hasTag(CourTag.TAG_FREIGHT_MULTI)) {
				_adapterFreight = new ArrayAdapter<BeanFreight>(mContext,
						android.R.layout.simple_dropdown_item_1line, mCour.getListFreight());
			}
		}
	}

	/**
	 * Used by showItemList for a nested level. It passes the parent zone, the next depth and the
	 * same freight adapter, so every level shares one freight list.
	 */
	AdapterZone(Activity mContext, List<BeanZone> listZone, BeanZone fAddrBean, int layer, ListView lvCurrent,
			ArrayAdapter<BeanFreight> adapterFreight) {
		this.mContext = mContext;
		this.listZone = listZone;
		this.fAddrBean = fAddrBean;
		this.lvCurrent = lvCurrent;
		this.layer = layer;
		this._adapterFreight = adapterFreight;
	}

	@Override
	public int getCount() {
		// One extra row for the add button; for example, 3 zones give 4 rows and position 3 is the
		// button.
		return listZone.size() + 1;
	}

	@Override
	public BeanZone getItem(int position) {
		// The trailing add row has no zone, so it maps to null.
		return position < listZone.size() ? listZone.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		if (position < listZone.size()) {
			// convertView is not reused, so every call inflates and wires a fresh row.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_zone, null, false);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.vTop = view.findViewById(R.id.iz_v);
			viewHolder.vName = view.findViewById(R.id.iz_v_name);
			viewHolder.tvName = (TextView) view.findViewById(R.id.iz_tv_name);
			viewHolder.tvStatus = (TextView) view.findViewById(R.id.iz_tv_status);
			viewHolder.tvFreight = (TextView) view.findViewById(R.id.iz_tv_freight);
			viewHolder.tvArrow = (TextView) view.findViewById(R.id.iz_tv_arrow);
			viewHolder.lv = (ListView) view.findViewById(R.id.iz_lv);
			viewHolder.vTop.setVisibility(View.VISIBLE);
			final BeanZone beanZone = listZone.get(position);
			// The status label appears only for zones whose status is not normal.
			viewHolder.tvStatus.setVisibility(beanZone.getStatus() == MerStatus.STATUS_NORMAL ? View.GONE : View.VISIBLE);
			viewHolder.tvName.setText(beanZone.getName());
			viewHolder.tvFreight.setText(beanZone.getFreightName());

			// Applies the zone's stored opened flag, because rows are rebuilt on every getView.
			showItemList(beanZone, position, viewHolder);

			viewHolder.vName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag lives on the bean, so the expanded state survives
					// notifyDataSetChanged and scrolling.
					beanZone.setOpened(!beanZone.isOpened());
					showItemList(beanZone, position, viewHolder);
				}
			});

			// Both the row area and the name accept a long press, so the options menu opens
			// wherever the row is held.
			viewHolder.vName.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showOptDialog(position, beanZone);
					return true;
				}
			});
			viewHolder.tvName.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showOptDialog(position, beanZone);
					return true;
				}
			});
			// Tapping the name opens the detail screen, while tapping elsewhere in the row expands
			// or collapses it.
			viewHolder.tvName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoActZoneDetail(beanZone);
				}
			});

		} else {
			ViewHolder viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_zone_bottom, null, false);
			viewHolder.btAdd = (TextView) view.findViewById(R.id.iz_bt1);
			viewHolder.btAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Null tells showDialogAddr to create a new zone rather than edit one.
					showDialogAddr(null);
				}
			});
		}
		return view;
	}

	/**
	 * Builds the path of indexes from the tapped zone up to the top level, innermost first. For
	 * example, a zone at index 4 under a zone at index 1 under top-level zone 0 gives {4, 1, 0}.
	 * The array grows by one on each step up.
	 */
	private void gotoActZoneDetail(BeanZone beanZone) {
		int[] posis = {beanZone.getIndex()};
		while (beanZone.getfAddr() != null) {
			beanZone = beanZone.getfAddr();
			posis = Arrays.copyOf(posis, posis.length + 1);
			posis[posis.length - 1] = beanZone.getIndex();
		}

		Intent intent = new Intent(mContext, ActZoneDetail.class);
		intent.putExtra(ActZoneDetail.INTENT_NAME_POSIS, posis);
		mContext.startActivityForResult(intent, ActZone.RQ_CODE_DETAIL);
	}

	/*
	 * 展开或收缩子地区列表
	 */
	private void showItemList(final BeanZone beanZone, int posi, ViewHolder viewHolder) {
		if (beanZone.isOpened()) {
			viewHolder.lv.setVisibility(View.VISIBLE);
			// Child adapters are built only at layers 0 and 1, so at most three levels show. At
			// layer 2 the list is made visible but no adapter is attached here. A new child
			// adapter is created each time an open row is rebuilt.
			if (layer < 2) {
				List<BeanZone> listChild = beanZone.getListZone();

				AdapterZone adapterZone = new AdapterZone(mContext, listChild, beanZone, layer + 1, viewHolder.lv,
						_adapterFreight);
				viewHolder.lv.setAdapter(adapterZone);
			}
			viewHolder.tvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
		} else {
			viewHolder.lv.setVisibility(View.GONE);
			viewHolder.tvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.seldevan.common.R.drawable.ic_go, 0);
		}
	}

	/**
	 * The item order here must match the switch below: 0 edit, 1 toggle status, 2 reorder, 3
	 * delete. The label of item 1 depends on the current status.
	 */
	private void showOptDialog(final int position, final BeanZone beanZone) {
		Resources resources = mContext.getResources();
		String[] items = new String[]{resources.getString(R.string.shop_zone_d_modify),
				resources.getString((beanZone.getStatus() == MerStatus.STATUS_NORMAL) ? R.string.addr_set_status_rest
						: R.string.addr_set_status_normal), resources.getString(R.string.set_order),
				resources.getString(R.string.shop_zone_d_del)};
		new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0 :
						showDialogAddr(beanZone);
						break;
					case 1 :
						rqSetAddrStatus(beanZone);
						break;
					case 2 :
						showSetOrderDialog(position);
						break;
					case 3 :
						showDialogDel(beanZone);
						break;
				}
			}
		}).create().show();
	}

	// #####################Addr Dialog Fun####################

	private String getAddr() {
		// Joins the parent's name and the typed text with no separator, then trims the result. For
		// example, parent "North" and text "Gate" give "NorthGate". goActMap sends this as the
		// search text.
		StringBuilder rs = new StringBuilder();
		if (fAddrBean != null) {
			rs.append(fAddrBean.getName());
		}
		rs.append(_etAddr.getText());
		return rs.toString().trim();
	}

	/**
	 * The positive button replaces the typed name with the map's address and puts the cursor at
	 * its end. The negative button only closes the prompt and leaves the name as it is.
	 */
	private void showDialogAddrConfirm(final String addr) {
		StringBuilder message = new StringBuilder(mContext.getResources().getString(R.string.sz_d_addr_update));
		message.append(addr);

		new AlertDialog.Builder(mContext).setTitle(R.string.dialog_alert).setMessage(message)
				.setNegativeButton(R.string.sz_d_bt_addr_latlng, null)
				.setPositiveButton(R.string.sz_d_bt_addr_update, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						_etAddr.setText(addr);
						_etAddr.setSelection(addr.length());
					}
				}).create().show();
	}

	/**
	 * Needs the dialog fields set by showDialogAddr, and addr must not be null. A null lat hides
	 * the coordinate panel and leaves the stored coordinates as they are. Otherwise it stores the
	 * coordinates, shows them and checks "yes". It offers to rename only when a non-empty address,
	 * with the parent prefix removed, differs from the trimmed text.
	 */
	void setLatLng(Double lat, Double lng, String addr) {
		if (lat != null) {
			_lat = lat;
			_lng = lng;
			if (!addr.equals("")) {
				addr = getAddrForUpdate(addr);
				if (!addr.equals(_etAddr.getText().toString().trim())) {
					showDialogAddrConfirm(addr);
				}
			}
			tvLat.setText(lat.toString());
			tvLng.setText(lng.toString());
			vLatLng.setVisibility(View.VISIBLE);
			_rbYes.setChecked(true);
		} else {
			vLatLng.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops the parent's full name from the front of the address, so it matches what the user
	 * types for this level. For example, parent "AB" and address "ABC" give "C".
	 */
	private String getAddrForUpdate(String addr) {
		if (fAddrBean != null) {
			String fName = fAddrBean.getNameContainsFatherName();
			if (addr.startsWith(fName)) {
				addr = addr.substring(fName.length());
			}
		}
		return addr;
	}

	@SuppressLint("InflateParams")
	private void showDialogAddr(final BeanZone beanZone) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_zone, null);
		RadioButton rbAsFather = null;
		Spinner spFreight = null;
		if (fAddrBean != null) {
			v.findViewById(R.id.dz_v_father).setVisibility(View.VISIBLE);
			TextView tvAddrFather = (TextView) v.findViewById(R.id.dz_tv_addr_father);
			tvAddrFather.setText(fAddrBean.getNameContainsFatherName());
		}
		if (_adapterFreight != null) {
			v.findViewById(R.id.dz_v_freight).setVisibility(View.VISIBLE);
			rbAsFather = (RadioButton) v.findViewById(R.id.adf_rb_as_father);
			RadioButton rbCustom = (RadioButton) v.findViewById(R.id.adf_rb_custom);
			TextView tvFreightDef = (TextView) v.findViewById(R.id.adf_tv_freight);
			spFreight = (Spinner) v.findViewById(R.id.adf_sp_freight);
			initDataFreight(beanZone, spFreight, rbAsFather, rbCustom, tvFreightDef);
		}

		_etAddr = (EditText) v.findViewById(R.id.dz_et_addr);
		// Passing false keeps the parent radio button visible in this dialog.
		initViewOfLocation(v, false);

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		if (beanZone == null) {
			dialog.setTitle(R.string.shop_zone_d_add);
		} else {
			dialog.setTitle(R.string.shop_zone_d_modify);
			_etAddr.setText(beanZone.getName());
			// Fills in the stored coordinates. Because the text already equals the name, the
			// rename prompt appears only if the name starts with the parent's full name.
			setLatLng(beanZone.getLat(), beanZone.getLng(), beanZone.getName());
		}
		// Final copies so the listener below can read the views picked in the branches above.
		final Spinner spFreight2 = spFreight;
		final RadioButton rbAsFather2 = rbAsFather;
		dialog.setView(v).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String addr = _etAddr.getText().toString().trim();
						// An empty name only shows a toast; the AlertDialog button still closes
						// the dialog.
						if (addr.equals("")) {
							Toast.makeText(mContext, R.string.shop_zone_t_addr_null, Toast.LENGTH_SHORT).show();
						} else {
							BeanFreight freight = null;
							// spFreight2 and rbAsFather2 are set in the same block, so both are
							// null or both are set. A null freight means the zone inherits it.
							if (spFreight2 != null && !rbAsFather2.isChecked()) {
								freight = (BeanFreight) spFreight2.getSelectedItem();
							}
							if (beanZone == null) {
								newAddr(addr, freight);
							} else {
								setAddr(beanZone, addr, freight);
							}
						}
					}
				}).create().show();
	}

	/**
	 * The two radio buttons are kept exclusive by hand: checking one unchecks the other and
	 * switches between the spinner and the inherited-freight label.
	 */
	private void initDataFreight(BeanZone beanZone, final Spinner spFreight, final RadioButton rbAsFather,
			final RadioButton rbCustom, final TextView tvFreightDef) {
		spFreight.setAdapter(_adapterFreight);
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

		// The inherited freight is MainDO's default at the top level, or the parent's effective
		// freight on nested levels.
		BeanFreight freightDef;
		if (fAddrBean == null) {
			rbAsFather.setText(R.string.def);
			freightDef = mCour.getFreightDef();
		} else {
			rbAsFather.setText(R.string.addr_same_father);
			freightDef = fAddrBean.getFreight(mCour);
		}
		tvFreightDef.setText(freightDef.getName());

		// A zone with its own freight opens on "custom", with the spinner at that freight's index
		// used as its position.
		if (beanZone != null) {
			BeanFreight freightCustom = beanZone.getFreightSelf();
			if (freightCustom != null) {
				rbCustom.setChecked(true);
				spFreight.setSelection(freightCustom.getIndex());
				return;
			}
		}
		// Otherwise the dialog opens on "inherit", with the spinner preset to the inherited
		// freight, so switching to custom starts from it.
		rbAsFather.setChecked(true);
		spFreight.setSelection(freightDef.getIndex());
	}

	/**
	 * All four location radio buttons share one listener, which checks the clicked one and
	 * unchecks the rest.
	 */
	private void initViewOfLocation(View v, boolean isFirst) {
		tvLat = (TextView) v.findViewById(R.id.vl_tv_lat);
		tvLng = (TextView) v.findViewById(R.id.vl_tv_lng);
		vLatLng = v.findViewById(R.id.vl_v_latlng);
		RadioButton rbNo = (RadioButton) v.findViewById(R.id.vl_rb_no);
		_rbYes = (RadioButton) v.findViewById(R.id.vl_rb_yes);
		RadioButton rbParent = (RadioButton) v.findViewById(R.id.vl_rb_parent);
		RadioButton rbChild = (RadioButton) v.findViewById(R.id.vl_rb_child);
		if (isFirst) {
			rbParent.setVisibility(View.GONE);
		}
		MyOnClickListenerOfLocation myOnClickListener = new MyOnClickListenerOfLocation(rbNo, rbParent, rbChild);
		rbNo.setOnClickListener(myOnClickListener);
		_rbYes.setOnClickListener(myOnClickListener);
		rbParent.setOnClickListener(myOnClickListener);
		rbChild.setOnClickListener(myOnClickListener);
	}

	private void goActMap() {
		Intent intent = new Intent(mContext, ActMap.class);
		intent.putExtra(ActMap.EXTRA_CTGR, ActMap.CTGR_ADDR);
		intent.putExtra(ActMap.EXTRA_ADDR, getAddr());
		// Starts the map screen with request code 0.
		mContext.startActivityForResult(intent, 0);
	}

	private void showDialogDel(final BeanZone addr) {
		new AlertDialog.Builder(mContext).setTitle(R.string.dialog_alert).setMessage(R.string.shop_zone_d_del_msg)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(com.seldevan.common.R.string.del, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						rqDelAddr(addr);
					}
				}).create().show();
	}

	// ################################ net fun #####################################

	private Map<String, Object> getRqAddrData(String addr, BeanFreight freight) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", addr);
		if (_rbYes.isChecked() && _lng != null) {
			map.put("lng", _lng);
			map.put("lat", _lat);
		}
		if (freight != null) {
			map.put("fid", freight.getId());
		}
		map.put("rqT", AppContext.ORG_TYPE);
		return map;
	}

	/**
	 * The new zone's index is the current number of siblings, so it is appended; with 5 siblings
	 * it gets index 5. "father" is sent only on nested levels.
	 */
	private void newAddr(final String addr, final BeanFreight freight) {
		Map<String, Object> map = getRqAddrData(addr, freight);
		final int index;
		if (fAddrBean != null) {
			map.put("father", fAddrBean.getId());
			index = fAddrBean.getListZone().size();
		} else {
			index = mCour.getListZone().size();
		}
		map.put("fk", mCour.getId());

		final String url = MyProperUtil.getUrl(mContext, "add_addr");

		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// On success the server's "data" value becomes the new zone's id. The zone is
				// appended and the list scrolls to it. On failure the server's message is shown.
				if (BbgJSONUtil.isSuc(response)) {
					BeanZone beanZone = new BeanZone(JSONUtil.getLong(response.jSON(), "data"), fAddrBean, addr, _lat,
							_lng, index, freight);
					listZone.add(beanZone);
					notifyDataSetChanged();

					lvCurrent.setSelection(listZone.size() - 1);
				} else {
					Toast.makeText(mContext, JSONUtil.getString(response.jSON(), "message"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void setAddr(final BeanZone beanZone, final String addr, final BeanFreight freight) {
		// Skips the request when isChanged finds nothing different.
		if (!isChanged(beanZone, addr, freight)) {
			return;
		}
		Map<String, Object> map = getRqAddrData(addr, freight);
		map.put("id", beanZone.getId());
		new DhNet(MyProperUtil.getUrl(mContext, "set_addr"), MyUtils.packPostData(map)).doPost(new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					// Coordinates are kept only when "yes" is checked; otherwise they are cleared.
					// Failed responses leave the zone unchanged and show nothing.
					if (!_rbYes.isChecked()) {
						beanZone.set(addr, null, null);
					} else {
						beanZone.set(addr, _lat, _lng);
					}
					beanZone.setFreight(freight);
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Reports a change when the name or the coordinates the save would keep differ, or when the
	 * zone's own freight id (sfid) differs from the chosen freight. Having no own freight and
	 * choosing none counts as unchanged.
	 */
	private boolean isChanged(BeanZone beanZone, String addr, BeanFreight freight) {
		if (!beanZone.getName().equals(addr) || !Objects.equals(beanZone.getLat(), _rbYes.isChecked() ? _lat : null)
				|| !Objects.equals(beanZone.getLng(), _rbYes.isChecked() ? _lng : null)) {
			return true;
		}
		Long sfidPre = beanZone.getSfid();
		if (sfidPre == null) {
			if (freight == null) {
				return false;
			} else {
				return true;
			}
		}
		// With sfid 7 and a chosen freight id of 7 it returns false; with sfid 7 and no chosen
		// freight it returns true.
		if (freight != null && sfidPre.longValue() == freight.getId().longValue()) {
			return false;
		}
		return true;
	}

	private void rqSetAddrStatus(final BeanZone beanZone) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", beanZone.getId());

		// Normal becomes suspended, and any other status becomes normal. The bean changes only
		// after the server confirms.
		final int status = (beanZone.getStatus() == MerStatus.STATUS_NORMAL) ? MerStatus.STATUS_SUSPEND : MerStatus.STATUS_NORMAL;
		map.put("status", status);
		map.put("editor", MainDO.getIns().getUid());

		map.put("rqType", ActZone.RQ_TYPE_ADDR);

		final String url = MyProperUtil.getUrl(mContext, "set_addr_status");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					beanZone.setStatus(status);
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * After a successful delete it removes the zone and renumbers the zones that followed it. For
	 * example, deleting index 1 of four leaves indexes 0, 1, 2. This request uses doGet, unlike
	 * the others.
	 */
	private void rqDelAddr(final BeanZone addr) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", addr.getId());
		map.put("rqType", ActZone.RQ_TYPE_ADDR);

		String url = MyProperUtil.getUrl(mContext, "del_addr");
		new DhNet(url, MyUtils.packPostData(map)).doGet(new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					listZone.remove(addr);
					for (int i = addr.getIndex(); i < listZone.size(); i++) {
						BeanZone tmp = listZone.get(i);
						tmp.setIndex(tmp.getIndex() - 1);
					}
					updateIndex(addr.getIndex(), listZone.size() - 1);
					notifyDataSetChanged();
					toast(R.string.addr_t_del_suc);
				}
			}
		});
	}

	/**
	 * Both ends are inclusive and must be valid list positions. Each zone in the range gets its
	 * list position as its index.
	 */
	private void updateIndex(int begin, int end) {
		for (int i = begin; i <= end; i++) {
			BeanZone tmp = listZone.get(i);
			tmp.setIndex(i);
		}
	}

	// ##############################set addr
	// order###############################

	@SuppressLint("InflateParams")
	private void showSetOrderDialog(int position) {
		// from and to both start at the tapped row. The buttons move only a name in the names
		// array, and confirm applies the move to listZone.
		to = position;
		from = position;
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_set_order, null);
		ListView lv = (ListView) v.findViewById(R.id.dso_lv);
		TextView btBottom = (TextView) v.findViewById(R.id.dso_bt_bottom);
		TextView btDown = (TextView) v.findViewById(R.id.dso_bt_down);
		TextView btUp = (TextView) v.findViewById(R.id.dso_bt_up);
		TextView btTop = (TextView) v.findViewById(R.id.dso_bt_top);

		dialog.setTitle(R.string.sz_dt_set_order);

		String[] names = new String[listZone.size()];
		int i = 0;
		for (BeanZone addr : listZone) {
			names[i++] = addr.getName();
		}
		final AdapterSetOrder adapter = new AdapterSetOrder(mContext, names);
		adapter.setSelectedItem(from);
		lv.setAdapter(adapter);
		// Scrolling to to - 2 keeps two rows visible above the selected one.
		if (to > 2) {
			lv.setSelection(to - 2);
		}
		MyOnClickListener myOnClickListener = new MyOnClickListener(lv, adapter, names);
		btBottom.setOnClickListener(myOnClickListener);
		btDown.setOnClickListener(myOnClickListener);
		btUp.setOnClickListener(myOnClickListener);
		btTop.setOnClickListener(myOnClickListener);

		dialog.setView(v);
		dialog.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No move means no reorder and no request.
						if (from == to) {
							return;
						}
						// Moves the zone, then renumbers the affected range. For example, from 1
						// to 3 in [A,B,C,D] gives [A,C,D,B], with C=1, D=2 and B=3.
						BeanZone addr = listZone.remove(from);
						listZone.add(to, addr);
						if (from < to) {
							updateIndex(from, to);
						} else {
							updateIndex(to, from);
						}
						notifyDataSetChanged();
						// The local order has already changed before the request. Success only
						// shows a toast, and failure shows nothing.
						rqSetAddrOrder(addr);
					}
				}).create().show();
	}

	/**
	 * Moves the selected name within the array given to the dialog's adapter and updates the
	 * shared to field. For example, with to=1 of 4, "bottom" shifts items 2 and 3 up one place,
	 * puts the name at 3 and sets to to 3.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private ListView lv;
		private AdapterSetOrder adapter;
		private Object[] items;

		public MyOnClickListener(ListView lv, AdapterSetOrder adapter, Object[] items) {
			this.lv = lv;
			this.adapter = adapter;
			this.items = items;
		}

		@Override
		public void onClick(View v) {
			Object obj;
			obj = items[to];
			switch (v.getId()) {
				case R.id.dso_bt_bottom :
					int end = listZone.size() - 1;
					for (int i = to; i < end; i = i + 1) {
						items[i] = items[i + 1];
					}
					items[end] = obj;
					to = end;
					break;
				case R.id.dso_bt_down :
					// "Down" and "up" stop at the ends of the array, while "top" and "bottom"
					// shift every item in between.
					if (to < items.length - 1) {
						items[to] = items[to + 1];
						items[++to] = obj;
					}
					break;
				case R.id.dso_bt_up :
					if (to > 0) {
						items[to] = items[to - 1];
						items[--to] = obj;
					}
					break;
				case R.id.dso_bt_top :
					for (int i = to; i > 0; i = i - 1) {
						items[i] = items[i - 1];
					}
					items[0] = obj;
					to = 0;
					break;
			}
			adapter.setSelectedItem(to);
			adapter.notifyDataSetChanged();
			if (to > 2) {
				lv.setSelection(to - 2);
			} else {
				lv.setSelection(0);
			}
		}
	}

	/**
	 * Reads the shared from and to fields, so it runs right after the confirm handler moves the
	 * zone. fk is the parent zone's id, or MainDO's id at the top level.
	 */
	private void rqSetAddrOrder(BeanZone addr) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fk", addr.getfAddr() != null ? addr.getfAddr().getId() : mCour.getId());
		map.put("from", from);
		map.put("to", to);
		map.put("rqType", ActZone.RQ_TYPE_ADDR);

		String url = MyProperUtil.getUrl(mContext, "set_addr_sn");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(mContext) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					toast(R.string.addr_t_set_sn_suc);
				}
			}
		});
	}

	private void toast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	// ##############location radiobutton tag
	// listener###############################

	private class MyOnClickListenerOfLocation implements View.OnClickListener {
		RadioButton rbNo;
		RadioButton rbParent;
		RadioButton rbChild;

		private MyOnClickListenerOfLocation(RadioButton rbNo, RadioButton rbParent, RadioButton rbChild) {
			this.rbNo = rbNo;
			this.rbParent = rbParent;
			this.rbChild = rbChild;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.vl_rb_no :
					vLatLng.setVisibility(View.GONE);
					setChecked(rbNo, _rbYes, rbParent, rbChild);
					break;
				case R.id.vl_rb_yes :
					setChecked(_rbYes, rbNo, rbParent, rbChild);
					goActMap();
					break;
				case R.id.vl_rb_child :
					setChecked(rbChild, _rbYes, rbNo, rbParent);
					break;
				case R.id.vl_rb_parent :
					setChecked(rbParent, _rbYes, rbNo, rbChild);
					break;
			}
		}

		private void setChecked(RadioButton rbChecked, RadioButton rbUnchecked1, RadioButton rbUnchecked2,
				RadioButton rbUnchecked3) {
			rbChecked.setChecked(true);
			rbUnchecked1.setChecked(false);
			rbUnchecked2.setChecked(false);
			rbUnchecked3.setChecked(false);
		}
	}

	// ###############################class
	// ViewHolder#########################################
	private class ViewHolder {
		View vTop;
		View vName;
		TextView tvName;
		TextView tvStatus;
		TextView tvFreight;
		TextView tvArrow;
		ListView lv;
		TextView btAdd;
	}
}
