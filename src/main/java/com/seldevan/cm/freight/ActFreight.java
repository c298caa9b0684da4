/*
 * Startup loads the templates from the server only when MainDO reports them not yet loaded, then
 * builds the list, whose adapter holds the same List object as this activity, so each local change
 * is followed by notifyDataSetChanged. Add, edit, delete and set-default each post a request and
 * change the list only in the success callback. Edits work on a cloned copy of the template, which
 * is copied back only after the server accepts it. The checkbox posts its own request and is
 * flipped back when that request fails.
 */
package com.seldevan.cm.freight;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevan.cm.zone.ActZone;
import com.seldevan.common.activity.BaseAct;
import com.vellerix.cm.R;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.constants.CourTag;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;
import com.vellerix.cm.utils.NetUtil;
import com.vellerix.cm.widget.WdTax;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the freight templates held by MainDO: lists them, adds, edits, deletes and sets the
 * default through server requests, and toggles the tag TAG_FREIGHT_MULTI with the checkbox.
 */
public final class ActFreight extends BaseAct {
	@InjectView(id = R.id.fa_lv_freight)
	private ListView lvFreight;
	@InjectView(id = R.id.fa_cb_mulit)
	private CheckBox cbMulti;

	/**
	 * The same List instance the adapter renders; it is assigned in initData, so it is null until
	 * the templates are loaded, and the list callbacks are attached there too.
	 */
	private List<BeanFreight> _listFreight;
	private AdapterFreight _adapterFreight;
	private MainDO mCour = MainDO.getIns();
	/**
	 * Guards the checkbox listener: it is false only between a failed request and the rollback
	 * toggle that failure causes, and the listener consumes it by setting it back to true.
	 */
	private boolean _canChangeOpt = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freight_act);
		initView();
	}

	private void initView() {
		// The state is set before the listener is attached, so showing the stored value posts no
		// request.
		cbMulti.setChecked(mCour.hasTag(CourTag.TAG_FREIGHT_MULTI));
		cbMulti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// a rollback after a failed request must not send another request
				if (_canChangeOpt) {
					rqOptFunction();
				} else {
					_canChangeOpt = true;
				}
			}
		});
		// When the templates still need loading, initData waits for the fetch; the handler ignores
		// the message and builds the list from MainDO either way.
		if (mCour.isFreightUninited()) {
			NetUtil.getInstance().getFreight(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					initData();
				}
			});
		} else {
			initData();
		}
	}

	@SuppressLint("InflateParams")
	private void initData() {
		View vFooter = LayoutInflater.from(this).inflate(R.layout.item_footer_bt, null);
		TextView tvFooter = (TextView) vFooter.findViewById(R.id.ifb);
		tvFooter.setText(R.string.sc_tv_add);
		// The footer is added before setAdapter, an order that older Android versions require for
		// ListView footers.
		lvFreight.addFooterView(vFooter);
		tvFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new template takes the next index; on an empty list that index is 0, which
				// also makes it the default.
				showDialogFreight(new BeanFreight(_listFreight.size()));
			}
		});
		lvFreight.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDialogOpt(position);
				return true;
			}
		});
		_listFreight = mCour.getListFreight();
		_adapterFreight = new AdapterFreight(this, _listFreight);
		lvFreight.setAdapter(_adapterFreight);
	}

	/**
	 * Offers edit and delete for the template at position, and set-default only when it is not
	 * already the default.
	 */
	private void showDialogOpt(final int position) {
		final BeanFreight freight = _listFreight.get(position);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setNegativeButton(R.string.sc_dt_opt_set, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialogFreight(freight);
			}
		}).setPositiveButton(com.seldevan.common.R.string.del, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialogDel(position);
			}
		});
		if (!freight.isDef()) {
			dialog.setNeutralButton(R.string.sc_dt_opt_def, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rqSetDef(freight);
				}
			});
		}
		dialog.create().show();
	}

	private void showDialogDel(final int position) {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert).setMessage(R.string.sc_dm_del)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rqDel(position);
					}
				}).create().show();
	}

	private void rqDel(final int position) {
		BeanFreight freight = _listFreight.get(position);
		// The delete request sends the template id and the courier id as fk.
		JSONObject params = new JSONObject();
		try {
			params.put("id", freight.getId());
			params.put("fk", mCour.getId());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String url = MyProperUtil.getUrl(this, "del_freight");
		new DhNet(url, MyUtils.packPostData(params)).doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					toast(R.string.sc_t_del_suc);
					_listFreight.remove(position);
					// the templates after it move up, and their index is their position again
					for (int i = position; i < _listFreight.size(); i++)
						_listFreight.get(i).setIndex(i);
					_adapterFreight.notifyDataSetChanged();
				} else {
					// On failure, the response's data object may carry an addrList; those
					// addresses are listed in a dialog that offers to open ActZone.
					showDialogAddrNoSfid(BbgJSONUtil.getJSONObject(response.jSON(), "data"),
							R.string.sc_dm_det_freight_failure);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	private void showDialogFreight(final BeanFreight freight) {
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_freight, null);
		final EditText etName = (EditText) v.findViewById(R.id.df_et_name);
		final WdTax wdTax = (WdTax) v.findViewById(R.id.df_tax);
		int titleId;
		if (freight.getId() != null) {
			etName.setText(freight.getName());
			titleId = R.string.sc_dt_opt_set;
		} else {
			if (_listFreight.isEmpty()) {
				etName.setText(R.string.sc_et_freight_name_first);
			}
			titleId = R.string.sc_tv_add;
		}
		wdTax.setTax(freight.getCopyForSet());
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(titleId).setView(v)
				.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, null).create();
		dialog.show();
		// buttons are rebound after show() so that an empty name keeps the dialog open
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etName.getText().toString().trim();
				if (name.length() == 0) {
					toast(R.string.sc_t_name_null);
				} else {
					// The name goes into the copy as well; for a new template the copy, not the
					// passed bean, is what gets sent and later appended.
					freight.getCopyForSet().setName(name);
					wdTax.saveTax();
					if (freight.getId() != null) {
						rqSetFreight(freight);
					} else {
						rqAddFreight(freight.getCopyForSet());
					}
					// The dialog closes as soon as the request is posted, before any reply; on
					// failure the list is left as it was.
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Posts the fields under a cour key. On success the server's data value becomes the id and the
	 * template is appended; its index already equals the list size taken when it was created.
	 */
	private void rqAddFreight(final BeanFreight freight) {
		Map<String, Object> map = getRqFreight(freight);
		Map<String, Object> rqMap = new HashMap<String, Object>();
		rqMap.put("cour", map);
		String url = MyProperUtil.getUrl(this, "add_freight");
		new DhNet(url, MyUtils.packPostData(rqMap)).doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					freight.setId(BbgJSONUtil.getLong(response.jSON(), "data"));
					_listFreight.add(freight);
					_adapterFreight.notifyDataSetChanged();
				}
			}
		});
	}

	private void rqSetFreight(final BeanFreight beanFreight) {
		// The tax fields and name come from the edited copy, while id and def come from the bean,
		// which still holds the server values.
		Map<String, Object> map = getRqFreight(beanFreight.getCopyForSet());
		map.put("id", beanFreight.getId());
		map.put("def", beanFreight.isDef());
		Map<String, Object> rqMap = new HashMap<String, Object>();
		rqMap.put("cour", map);
		String url = MyProperUtil.getUrl(this, "set_freight");
		new DhNet(url, MyUtils.packPostData(rqMap)).doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					// setSuc moves the accepted values from the copy into the bean that the list
					// shows.
					beanFreight.setSuc();
					_adapterFreight.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Builds the fields shared by add and edit. Null tax values are put as they are, and the
	 * caller adds the id or wraps the map.
	 */
	private Map<String, Object> getRqFreight(BeanFreight freight) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fk", mCour.getId());
		map.put("taxBase", freight.getTaxBase());
		map.put("taxRadio", freight.getTaxRadio());
		map.put("taxMin", freight.getTaxMin());
		map.put("taxMax", freight.getTaxMax());
		map.put("name", freight.getName());
		return map;
	}

	private void rqSetDef(final BeanFreight freight) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", freight.getId());
		map.put("fk", mCour.getId());
		map.put("rqType", AppContext.RQ_TYPE);
		String url = MyProperUtil.getUrl(this, "set_freight_def");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					// All flags are cleared first, so after success exactly one template in the
					// list is the default.
					for (BeanFreight freight1 : _listFreight) {
						freight1.setDef(false);
					}
					freight.setDef(true);
					_adapterFreight.notifyDataSetChanged();
				}
			}
		});
	}

	private void rqOptFunction() {
		// Sends the checkbox's new state for TAG_FREIGHT_MULTI. On success, the tag read from the
		// response's data field is stored in MainDO.
		NetUtil.getInstance().optFunction(this, 2, CourTag.TAG_FREIGHT_MULTI, cbMulti.isChecked(), new NetUtil.HandlerNet() {
			@Override
			public void handleSuc(JSONObject rsJo) {
				mCour.setTag(BbgJSONUtil.getInt(rsJo, "data", mCour.getTag()));
			}

			@Override
			public void handleFailure(JSONObject rsJo) {
				// The flag must be cleared before setChecked, because setChecked fires the
				// listener synchronously when the state changes; the listener then resets the flag
				// instead of posting again.
				_canChangeOpt = false;
				cbMulti.setChecked(!cbMulti.isChecked());
			}
		});
	}

	private void showDialogAddrNoSfid(final JSONObject jo, final int msgId) {
		// The message is the msgId text followed by the getAddr lines; confirm opens ActZone, and
		// cancel only closes the dialog.
		StringBuilder sbMsg = new StringBuilder(getString(msgId));
		sbMsg.append(getAddr(jo));
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert).setMessage(sbMsg)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(ActFreight.this, ActZone.class));
					}
				}).create().show();

	}

	/**
	 * Flattens up to three levels of "addrList" into one line per deepest entry, names joined
	 * without a separator; for example, "A" with child "B" that has no children yields "AB\n".
	 * Without data or without "addrList" the text is empty.
	 */
	private StringBuilder getAddr(JSONObject jo) {
		StringBuilder sbMsg = new StringBuilder();
		JSONArray array0 = (jo == null) ? null : BbgJSONUtil.getJSONArray(jo, "addrList");
		for (int i = 0; array0 != null && i < array0.length(); i++) {
			JSONObject jo0 = BbgJSONUtil.getJSONObjectAt(array0, i);
			String addr0 = BbgJSONUtil.getString(jo0, "addr");
			JSONArray array1 = BbgJSONUtil.getJSONArray(jo0, "addrList");
			// A level with no children ends the line at that level, so each line goes as deep as
			// its branch; nothing below the third level is read.
			if (array1 != null && array1.length() > 0) {
				for (int j = 0; j < array1.length(); j++) {
					JSONObject jo1 = BbgJSONUtil.getJSONObjectAt(array1, j);
					String addr1 = BbgJSONUtil.getString(jo1, "addr");
					JSONArray array2 = BbgJSONUtil.getJSONArray(jo1, "addrList");
					if (array2 != null && array2.length() > 0) {
						for (int k = 0; k < array2.length(); k++) {
							JSONObject jo2 = BbgJSONUtil.getJSONObjectAt(array2, k);
							String addr2 = BbgJSONUtil.getString(jo2, "addr");
							sbMsg.append(addr0).append(addr1).append(addr2).append("\n");
						}
					} else {
						sbMsg.append(addr0).append(addr1).append("\n");
					}
				}
			} else {
				sbMsg.append(addr0).append("\n");
			}
		}
		return sbMsg;
	}
}
