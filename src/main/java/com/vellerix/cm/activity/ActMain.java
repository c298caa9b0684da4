/*
 * Hosts four tabs in one container. Each tab's fragment is built the first time its tab is
 * selected and is afterwards only shown or hidden, so its state survives switching. cur records
 * the visible tab and decides which fragment to hide and which label to unmark. On a new login,
 * that is, when isAutoLogin is false, the push alias for the current user is set before the first
 * tab is shown.
 */
package com.vellerix.cm.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.seldevan.cm.order.FgOrder;
import com.seldevan.common.activity.BaseAct;
import com.vellerix.cm.R;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.fragment.MainTab02Finance;
import com.vellerix.cm.fragment.MainTab03;
import com.vellerix.cm.fragment.MainTab04;

import cn.jpush.android.api.JPushInterface;

import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 主界面：订单、财务、管理、设置四个标签。每个标签的 fragment 只添加一次，之后切换显示/隐藏。
 */
public final class ActMain extends BaseAct {

	/**
	 * All four labels name onClickCallBack as their click handler.
	 */
	@InjectView(id = R.id.am_tv_tab_01, click = "onClickCallBack")
	private TextView tvTab01;
	@InjectView(id = R.id.am_tv_tab_02, click = "onClickCallBack")
	private TextView tvTab02;
	@InjectView(id = R.id.am_tv_tab_03, click = "onClickCallBack")
	private TextView tvTab03;
	@InjectView(id = R.id.am_tv_tab_04, click = "onClickCallBack")
	private TextView tvTab04;

	/** 是否自动登录（由 ActLogin 传入） */
	private boolean isAutoLogin;

	private TextView[] tabs;
	/**
	 * Indexed like tabs; each slot is null until its tab is first shown.
	 */
	private Fragment[] fragments = new Fragment[4];
	/** 当前标签，-1 表示尚未显示 */
	private int cur = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// Defaults to false, so a start without the extra counts as a new login and sets the
		// alias.
		isAutoLogin = getIntent().getBooleanExtra("isAutoLogin", false);
		// 新登录时向推送服务登记别名
		if (!isAutoLogin) {
			JPushInterface.setAlias(this, 0, AppContext.config.getJpushAlias(MainDO.getIns().getUid()));
		}
		// Built after setContentView, once injection has set the four labels.
		tabs = new TextView[] { tvTab01, tvTab02, tvTab03, tvTab04 };
		showTab(0);
	}

	public void onClickCallBack(View view) {
		for (int i = 0; i < tabs.length; i++) {
			// Compares by reference to find which label was clicked.
			if (tabs[i] == view) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		// Reselecting the visible tab returns early, so no transaction is committed.
		if (index == cur) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// -1 means nothing is shown yet, so the first call has nothing to hide.
		if (cur != -1) {
			ft.hide(fragments[cur]);
			setTabSelected(tabs[cur], false);
		}
		// Each fragment is added once, then only shown or hidden, never replaced.
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			ft.add(R.id.am_fl_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		setTabSelected(tabs[index], true);
		cur = index;
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new FgOrder();
		case 1:
			return new MainTab02Finance();
		case 2:
			return new MainTab03();
		// Any index other than 0, 1 or 2 gives MainTab04.
		default:
			return new MainTab04();
		}
	}

	private void setTabSelected(TextView tab, boolean selected) {
		tab.setSelected(selected);
		// The selected label is orange (255, 102, 0); the others are gray.
		tab.setTextColor(selected ? Color.rgb(0xFF, 0x66, 0x00) : Color.GRAY);
	}
}
