/*
 * Shows a courier's orders for one status in a pull-to-refresh list, loading them a page at a time
 * with an offset equal to the number already shown. Each loaded order gets its shop partner and
 * worker from the MainDO cache. When one is missing, the order is queued in a static map shared by
 * every instance, and the lookup is requested once per id. When a lookup answers, the queued
 * orders are filled, the result is stored in the local database, and every adapter that queued an
 * order is redrawn. A pull from the top reloads from offset 0 at most once every ten seconds; a
 * pull from the bottom fetches the next page.
 */
package com.seldevan.cm.order;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.seldevan.common.util.NetBbg;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.app.NetUrlBbg;
import com.vellerix.cm.hr.BeanWorker;
import com.vellerix.cm.hr.DBWorker;
import com.vellerix.cm.partner.BeanPartner;
import com.vellerix.cm.partner.DBPartner;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.view.PullToRefreshBase;
import net.duohuo.dhroid.view.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
final class ViewOrderList extends PullToRefreshListView implements PullToRefreshBase.OnRefreshListener {
	private final Context				_context;
	private final AdapterOrder			_adapterOrder;
	private final List<OrderBean>		_listOrder				= new ArrayList<OrderBean>();
	private final String				_url;
	/**
	 * Starts at construction time, so a pull from the top within ten seconds of creating the view
	 * is refused as well.
	 */
	private long						_timeRefresh			= System.currentTimeMillis();

	/**
	 * Key is a shop sid, value is the orders waiting for that partner; a present key means a
	 * request is in flight, so repeated sids cause one request only.
	 */
	private static final Map<Long, List<OrderBean>>	_mapNoPartner	= new HashMap<Long, List<OrderBean>>();
	/**
	 * Adapters to redraw when a partner lookup answers; shared across instances like the map
	 * above.
	 */
	private static final Set<AdapterOrder>			_setAdapterNoPartner = new HashSet<AdapterOrder>();

	private static final Map<Long, List<OrderBean>>	_mapNoWorker	= new HashMap<Long, List<OrderBean>>();
	private static final Set<AdapterOrder>			_setAdapterNoWorker = new HashSet<AdapterOrder>();

	private MainDO						_cour;
	/**
	 * True after a page came back with zero rows; only a pull from the bottom reads it.
	 */
	private boolean						_noMore;
	private byte						_rqStatus;

	public ViewOrderList(Context context, int mode, MainDO cour,
			byte rqStatus) {
		super(context, mode);
		_cour = cour;
		_context = context;
		_rqStatus = rqStatus;
		_adapterOrder = new AdapterOrder(context, _listOrder);
		getRefreshableView().setAdapter(_adapterOrder);
		// id and status are fixed per view; the start offset is appended on each request.
		_url = NetUrlBbg.ORDER_GET_LIST + "?id=" + cour.getId() + "&status="
				+ rqStatus;
		setOnRefreshListener(this);
		rqGetOrderList(0);
	}

	@Override
	public void onRefresh(int pullDirection) {
		// 1: pulled from the start of the list
		if (pullDirection == 1) {
			// Example: a reload 4000 ms after the last one is refused with a toast, and the
			// spinner is closed without a request.
			if (System.currentTimeMillis() - _timeRefresh < 10000) {
				Toast.makeText(_context, R.string.t_refresh_frequently,
						Toast.LENGTH_SHORT).show();
				onRefreshComplete();
			} else
				reload();
		} else {
			if (_noMore) {
				toast(R.string.order_list_t_no_more);
				onRefreshComplete();
			} else
				rqGetOrderList(0);
		}
	}

	void reload() {
		// Emptying the list first makes the next request use start=0.
		_listOrder.clear();
		_adapterOrder.notifyDataSetChanged();
		_timeRefresh = System.currentTimeMillis();
		// Only a reload shows a success toast; a resToast of 0 means no toast.
		rqGetOrderList(R.string.t_refresh_suc);
	}

	private void toast(int resid) {
		Toast.makeText(_context, resid, Toast.LENGTH_SHORT).show();
	}

	private void rqGetOrderList(final int resToast) {
		// The offset is the current list size, e.g. after 20 orders are loaded the next page asks
		// for start=20.
		NetBbg.getBbgUi(new StringBuilder(_url).append("&start=").append(_listOrder.size()), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (NetBbg.isSuc(msg)) {
					JSONArray ja = BbgJSONUtil.getJSONArray((JSONObject) msg.obj, "data");
					final int length = ja.length();
					// A short but non-empty page does not set _noMore; only an empty page does.
					_noMore = length == 0;
					OrderBean order;
					List<OrderBean> list = new ArrayList<OrderBean>();
					for (int i = 0; i < length; ++i) {
						// The worker and partner are resolved before the order is added, and
						// either lookup may queue it for a later update.
						order = new OrderBean(BbgJSONUtil.getJSONObjectAt(ja, i), _rqStatus);
						setWorker(order);
						setPartner(order);
						list.add(order);
					}
					// The new page is appended in one step, then the adapter is told once.
					_listOrder.addAll(list);
					_adapterOrder.notifyDataSetChanged();
					onRefreshComplete();
					if (resToast > 0)
						toast(resToast);
				} else
					onRefreshComplete();
			}
		});
	}

	private void setPartner(OrderBean order) {
		// A cache hit sets the partner at once and no request is made.
		BeanPartner partner = _cour.getPartner(order.getSid());
		if (partner != null)
			order.setPartner(partner);
		else {
			List<OrderBean> list = _mapNoPartner.get(order.getSid());
			// Only the first order for a sid creates the list and fires the request; later orders
			// with that sid just append.
			if (list == null) {
				list = new ArrayList<OrderBean>();
				_mapNoPartner.put(order.getSid(), list);
				rqGetPartner(order.getSid());
			}
			// The adapter is registered even when the request for this sid was already pending, so
			// it is redrawn when that answer arrives.
			_setAdapterNoPartner.add(_adapterOrder);
			list.add(order);
		}
	}

	private void setWorker(OrderBean order) {
		Long cwid = order.getCwid();
		// Orders without a cwid skip worker lookup entirely.
		if (cwid != null) {
			BeanWorker worker = _cour.getWorker(cwid);
			if (worker != null)
				order.setWorker(worker);
			else {
				List<OrderBean> list = _mapNoWorker.get(cwid);
				if (list == null) {
					list = new ArrayList<OrderBean>();
					_mapNoWorker.put(cwid, list);
					rqGetUser(cwid);
				}
				list.add(order);
				_setAdapterNoWorker.add(_adapterOrder);
			}
		}
	}

	private void rqGetPartner(final Long sid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sid", sid);
		String url = MyProperUtil.getUrl(_context, "getShopBaseInfo");
		new DhNet(url, map).doGet(new NetTask(_context) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					BeanPartner partner = new BeanPartner(BbgJSONUtil.getJSONObject(response.jSON(),
							"data"), sid);
					// The partner is stored in the local database as well as being set on the
					// queued orders.
					DBPartner.getIns(_context).insert(partner);
					// Removing the entry ends the pending state. If the request fails, the entry
					// is removed too, so a later order with this sid asks again.
					List<OrderBean> list = _mapNoPartner.remove(sid);
					for (OrderBean order : list) {
						order.setPartner(partner);
					}
					// Notifies every adapter that queued an order for any sid, and empties the set
					// once no shop lookup is pending.
					notifySetAdapter(_setAdapterNoPartner, _mapNoPartner);
				} else {
					_mapNoPartner.remove(sid);
					notifySetAdapter(_setAdapterNoPartner, _mapNoPartner);
				}
			}
		});
	}

	private void rqGetUser(final Long uid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		String url = MyProperUtil.getUrl(_context, "getUserBaseInfo");
		new DhNet(url, map).doGet(new NetTask(_context) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					BeanWorker worker = new BeanWorker(BbgJSONUtil.getJSONObject(response.jSON(),
							"data"), uid);
					DBWorker.getIns(_context).insert(worker);
					// Taking the list out of the map both yields the waiting orders and ends the
					// pending state for this uid.
					List<OrderBean> list = _mapNoWorker.remove(uid);
					for (OrderBean order : list) {
						order.setWorker(worker);
					}
					notifySetAdapter(_setAdapterNoWorker, _mapNoWorker);
				} else {
					// On failure the uid is dropped so a later order with it asks again; adapters
					// are still redrawn.
					_mapNoWorker.remove(uid);
					notifySetAdapter(_setAdapterNoWorker, _mapNoWorker);
				}
			}
		});
	}

	/**
	 * Iterator.remove empties the set while walking it without a ConcurrentModificationException,
	 * but only when no lookup is pending: an adapter may still wait for another id.
	 */
	private void notifySetAdapter(Set<AdapterOrder> setAdapter, Map<Long, List<OrderBean>> mapPending) {
		// Every registered adapter is redrawn; it is removed only once the map of pending lookups
		// is empty.
		for (Iterator<AdapterOrder> ite = setAdapter.iterator(); ite.hasNext();) {
			ite.next().notifyDataSetChanged();
			if (mapPending.isEmpty())
				ite.remove();
		}
	}
}
