package com.vellerix.cm.app;

import android.content.Context;

import com.seldevan.common.util.SharedPrefBase;

public final class SharedPref extends SharedPrefBase {

	private static SharedPref util;

	static SharedPref initSharedPref(Context mContext) {
		util = new SharedPref(mContext);
		return util;
	}

	private SharedPref(Context mContext) {
		super(mContext);
	}

	public static SharedPref getIns() {
		return util;
	}

	// -------------------------------------------------------------------------------------

	/** 保存上次轮询订单的时间 */
	public void saveOrderUpdateTime(long updateTime) {
		editor.putLong("e", updateTime);
		editor.commit();
	}

	/** 获取上次轮询订单的时间 */
	public long getOrderUpdateTime() {
		return spf.getLong("e", 0L);
	}

}
