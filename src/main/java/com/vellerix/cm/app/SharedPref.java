/*
 * Keeps two app preferences on top of SharedPrefBase: the time of the last order poll and the
 * chosen new-order ringtone. One instance is stored statically by initSharedPref and read back by
 * getIns.
 */
package com.vellerix.cm.app;

import android.content.Context;
import android.media.RingtoneManager;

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
		// commit writes synchronously, so the value is stored when this returns.
		editor.putLong("e", updateTime);
		editor.commit();
	}

	/** 获取上次轮询订单的时间 */
	public long getOrderUpdateTime() {
		// Returns 0 until a time has been saved.
		return spf.getLong("e", 0L);
	}

	/** 保存新订单提示铃声 */
	public void saveRing(String uri) {
		editor.putString("ring", uri);
		editor.commit();
	}

	/** 获取新订单提示铃声，默认为系统通知铃声 */
	public String getRing() {
		return spf.getString("ring", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
	}

}
