/*
 * Inflates the shared title-bar-plus-list layout, binds wtb and lv, then calls init(), so
 * subclasses can use both fields inside init().
 */
package com.seldevan.common.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.seldevan.common.R;
import com.seldevan.common.widget.WdTopBar;

/** 标题栏加一个列表的页面，子类在 init() 中填写 */
public abstract class BaseActLv extends BaseAct {
	protected WdTopBar wtb;
	protected ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_lv);
		wtb = (WdTopBar) findViewById(R.id.common_alv_wtb);
		lv = (ListView) findViewById(R.id.common_alv_lv);
		init();
	}

	protected abstract void init();
}
