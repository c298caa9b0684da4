/*
 * Acts as a menu tab whose six entries each open a separate screen through onClickCallback, which
 * switches on the clicked view's id. InjectUtil binds the views in onActivityCreated and attaches
 * the click handler named in each annotation. Event injection is also registered there and removed
 * in onDestroyView, so it lasts exactly as long as the view.
 */
package com.vellerix.cm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevan.cm.freight.ActFreight;
import com.seldevan.cm.zone.ActZone;
import com.vellerix.cm.R;
import com.vellerix.cm.activity.ActCourInfo;
import com.vellerix.cm.finance.ActFinance;
import com.vellerix.cm.hr.ActHr;
import com.vellerix.cm.partner.ActPartner;

import net.duohuo.dhroid.eventbus.EventInjectUtil;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public final class MainTab03 extends Fragment {

	@InjectView(click = "onClickCallback", id = R.id.mt3_base_info)
	private TextView btBaseInfo;

	@InjectView(click = "onClickCallback", id = R.id.mt3_hr)
	private TextView btHr;

	@InjectView(click = "onClickCallback", id = R.id.mt3_partner)
	private TextView btPartner;

	@InjectView(click = "onClickCallback", id = R.id.mt3_zone)
	private TextView btZone;

	@InjectView(click = "onClickCallback", id = R.id.mt3_freight)
	private TextView btFreight;

	@InjectView(click = "onClickCallback", id = R.id.mt3_finance)
	private TextView btFinance;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_03, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InjectUtil.inject(this);
		// Paired with unInject in onDestroyView, so each recreated view registers again after the
		// previous removal.
		EventInjectUtil.inject(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventInjectUtil.unInject(this);
	}

	public void onClickCallback(View view) {
		// Ids without a case do nothing, and only the hr entry logs before opening its screen.
		switch (view.getId()) {
		case R.id.mt3_base_info:
			startActivity(new Intent(getContext(), ActCourInfo.class));
			break;
		case R.id.mt3_hr:
			Log.i("MainTab03", "点击人资管理");
			startActivity(new Intent(getContext(), ActHr.class));
			break;
		case R.id.mt3_partner:
			startActivity(new Intent(getContext(), ActPartner.class));
			break;
		case R.id.mt3_zone:
			startActivity(new Intent(getContext(), ActZone.class));
			break;
		case R.id.mt3_freight:
			startActivity(new Intent(getContext(), ActFreight.class));
			break;
		case R.id.mt3_finance:
			startActivity(new Intent(getContext(), ActFinance.class));
			break;
		}
	}

}
