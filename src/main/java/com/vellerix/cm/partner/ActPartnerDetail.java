/*
 * Shows one partner, looked up in MainDO's shared partner list by the position passed as
 * INTENT_POSI, so any change made to it is visible on the list screen too. Name, address and phone
 * are filled at once from the list entry; the getCap text comes from cached detail when hasDetail
 * is true, else from a "get_shop" request whose "data" object is stored on the partner. A tab
 * pager holds a single ViewFreight page. rqGetAddr is package-visible: it loads the address tree
 * into MainDO, presets which zones are open, and then signals the caller's Handler with message 0.
 */
package com.vellerix.cm.partner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.seldevan.cm.zone.BeanZone;
import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.cm.R;
import com.vellerix.cm.adapter.AdapterPagerView;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;

public final class ActPartnerDetail extends BaseAct {

	/**
	 * Intent extra key for the row position in MainDO's partner list.
	 */
	static final String INTENT_POSI = "A";
	
	@InjectView(id = R.id.pad_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.pad_tv_addr)
	private TextView tvAddr;
	@InjectView(id = R.id.pad_tv_tel)
	private TextView tvTel;
	@InjectView(id = R.id.pad_tv_cap)
	private TextView tvCap;
	@InjectView(id = R.id.pad_tabs)
	private TabLayout vTab;
	@InjectView(id = R.id.pad_vp)
	private ViewPager vp;
	
	private MainDO mCour = MainDO.getIns();

	private BeanPartner mPartner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.partner_act_detail);
		// A missing extra falls back to 0, the first partner; the list must already be loaded,
		// which ActPartner ensures before any row can be clicked.
		int posi = getIntent().getIntExtra(INTENT_POSI, 0);
		mPartner = mCour.getListPartner().get(posi);
		initView();
		// Skips the network request when the shared partner already carries detail from an earlier
		// visit.
		if (mPartner.hasDetail()) {
			showDetail();
		} else {
			rqGetShop();
		}
	}

	
	private void initView() {
		BeanPartner partner = this.mPartner;
		wtb.setText(partner.getPname());
		tvAddr.setText(partner.getPaddr());
		tvTel.setText(partner.getPtel());
		// The pager holds one view; its tab title comes from the partner_detail string array.
		View[] views = new View[1];
		views[0] = new ViewFreight(this, mCour, partner);
		AdapterPagerView adapterPagerView = new AdapterPagerView(views, getResources().getStringArray(R.array.partner_detail) /* titles */);
		vp.setAdapter(adapterPagerView);
		vTab.setTabGravity(TabLayout.GRAVITY_FILL);
		// setupWithViewPager creates the tabs from the pager adapter's page titles.
		vTab.setupWithViewPager(vp);
	}
	
	private void showDetail() {
		tvCap.setText(mPartner.getCap());
	}

	/**
	 * 获取代理点详情
	 */
	private void rqGetShop() {
		Map<String, Object> map = new HashMap<>();
		map.put("pid", mPartner.getPid());
		map.put("cid", mCour.getId());
		String url = MyProperUtil.getUrl(this, "get_shop");
		new DhNet(url, map).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					// The detail is stored on the shared partner, which onCreate checks through
					// hasDetail before requesting again.
					mPartner.setDetail(BbgJSONUtil.getJSONObject(response.jSON(), "data"));
					showDetail();
				}
			}
		});
	}

	/**
	 * Requests "get_addr_list" for MainDO's id and AppContext.RQ_TYPE, builds one BeanZone per
	 * top-level entry with MainDO's freight list, stores the list in MainDO and only then sends
	 * message 0, so the handler reads a complete list. On failure no message is sent.
	 */
	void rqGetAddr(final Handler mHandler) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", mCour.getId());
		params.put("type", AppContext.RQ_TYPE);
		String url = MyProperUtil.getUrl(this, "get_addr_list");
		new DhNet(url, params).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(response.jSON(), "data");
					List<BeanZone> listZone = new ArrayList<>();
					for (int i = 0; i < ja.length(); i++) {
						// Top-level zones get their array index and a null parent.
						BeanZone zone = new BeanZone(JSONUtil.getJSONObjectAt(ja, i), i, null, mCour.getListFreight());
						// Runs on each top-level zone's children, so a top-level zone is opened
						// only by one of its children.
						setAddrOpen(zone.getListZone());
						listZone.add(zone);
					}
					mCour.setListZone(listZone);
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Children are processed before their parent's own check: a zone that is open or has its own
	 * freight opens its parent. Example: leaf C with a freight under B under A; handling C opens
	 * B, then B, now open, opens A, so the path down to C starts expanded.
	 */
	private void setAddrOpen(List<BeanZone> listZone) {
		for (BeanZone zone : listZone) {
			setAddrOpen(zone.getListZone());
			if (zone.isOpened() || zone.getFreightSelf() != null) {
				zone.getfAddr().setOpened(true);
			}
		}
	}

}
