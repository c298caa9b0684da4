/*
 * Base activity whose setContentView injects the subclass's @InjectView fields right after
 * inflating, so they can be used once it returns; toast and log are short helpers, and log is
 * tagged with the subclass's simple name.
 */
package com.seldevan.common.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import net.duohuo.dhroid.ioc.InjectUtil;

/** 页面基类：设置布局后注入 @InjectView 的控件 */
public class BaseAct extends FragmentActivity {
	protected Context context = this;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		InjectUtil.inject(this);
	}

	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void log(String msg) {
		Log.i(getClass().getSimpleName(), msg);
	}
}
