/*
 * Lists the courier's delivery zones in a list view backed by AdapterZone. Before zones can be
 * built the courier's freight list must exist, so init first loads freights if they are
 * uninitialized, then fetches the zones. It reuses the zones already held in MainDO when they are
 * initialized. Fetched zones are stored in MainDO, where ActZoneDetail reads them. rqSetAddrOrder
 * flattens the zone tree into leaf entries with running sequence numbers and posts them to the
 * server.
 */
package com.seldevan.cm.zone;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.seldevan.common.activity.BaseActLv;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;
import com.vellerix.cm.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;

public final class ActZone extends BaseActLv {
	static final int			RQ_CODE_DETAIL	= 1;

	/**
	 * Sent as "type" when listing and as "rqType" when saving the order.
	 */
	static final int			RQ_TYPE_ADDR	= -1;

	/**
	 * Next sequence number given to a leaf zone by addMapAddr, starting at 0.
	 */
	private int					sn				= 0;
	private List<BeanZone>		_listZone;
	private AdapterZone			_adapterZone;
	private MainDO				mCour			= MainDO.getIns();

	@Override
	protected void init() {
		wtb.setText(R.string.shop_zone_title);
		// Freights come first because each BeanZone is built with mCour.getListFreight().
		if (mCour.isFreightUninited())
			NetUtil.getInstance().getFreight(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					rqGetAddrList();
				}
			});
		else if (mCour.isInitedZone())
			initAddr();
		else
			rqGetAddrList();
	}

	private void initAddr() {
		_adapterZone = new AdapterZone(this, lv);
		lv.setAdapter(_adapterZone);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A detail screen that returns OK may have changed zone data, so the rows are redrawn.
			if (requestCode == RQ_CODE_DETAIL) {
				_adapterZone.notifyDataSetChanged();
			} else {
				data.getStringExtra(ActMap.EXTRA_ADDR);
				final double def = -1;
				data.getDoubleExtra(ActMap.EXTRA_LAT, def);
				data.getDoubleExtra(ActMap.EXTRA_LNG, def);
			}
		}
	}

	private void rqGetAddrList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", mCour.getId());
		params.put("type", RQ_TYPE_ADDR);
		final String url = MyProperUtil.getUrl(this, "get_addr_list");
		new DhNet(url, params).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer urlId) {
				if (BbgJSONUtil.isSuc(response)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(response.jSON(), "data");
					_listZone = new ArrayList<BeanZone>();
					// The index i is passed to each BeanZone as its position in the top-level
					// list.
					for (int i = 0; i < ja.length(); ++i) {
						_listZone.add(new BeanZone(JSONUtil.getJSONObjectAt(ja, i), i,
								null, mCour.getListFreight()));
					}
					// Stored in MainDO so ActZoneDetail can walk the same tree by position.
					mCour.setListZone(_listZone);
					initAddr();
				}
			}
		});
	}

	private void rqSetAddrOrder() {
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		for (BeanZone addr : _listZone) {
			addMapAddr(mapList, addr, 0);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("addrList", mapList);
		map.put("rqType", RQ_TYPE_ADDR);
		final String url = MyProperUtil.getUrl(this, "set_addr_sn");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer urlId) {
				// Success here is response code 991 rather than isSuc; the server's message is
				// shown as the toast.
				if (BbgJSONUtil.checkCode(response, 991)) {
					_adapterZone.notifyDataSetChanged();
					Toast.makeText(ActZone.this,
							JSONUtil.getString(response.jSON(), "message"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void addMapAddr(List<Map<String, Object>> mapList, BeanZone addr,
			int layer) {
		// Only zones without children produce an entry. isFirst carries the depth: a childless
		// top-level zone gives isFirst 0. A top-level zone with two leaf children gives two
		// entries, numbered sn 0 and 1, each with isFirst 1.
		if (addr.getListZone().isEmpty()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("fk", mCour.getId());
			map.put("sn", sn++);
			map.put("isFirst", layer);
			mapList.add(map);
		} else {
			for (BeanZone tmp : addr.getListZone()) {
				addMapAddr(mapList, tmp, layer + 1);
			}
		}
	}
}
