/*
 * A single-entry tab: InjectUtil binds the change-ring label in onActivityCreated and routes its
 * clicks to onClickCallBack, which opens ChangeRingActivity.
 */
package com.vellerix.cm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellerix.cm.R;
import com.vellerix.cm.activity.ChangeRingActivity;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public final class MainTab04 extends Fragment {

	@InjectView(click = "onClickCallBack", id = R.id.mt4_tv_change_ring)
	private TextView btChangeRing;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_tab_04, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The click handler named in the annotation is attached by this call, so without it the
		// label would not respond.
		InjectUtil.inject(this);
	}

	public void onClickCallBack(View view) {
		switch (view.getId()) {
		case R.id.mt4_tv_change_ring:
			startActivity(new Intent(getContext(), ChangeRingActivity.class));
			break;
		}
	}

}
