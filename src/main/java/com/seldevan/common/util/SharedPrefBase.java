/*
 * Wraps one private preference file named after the app's English name and keeps the last account
 * and the current login's uid under short keys; subclasses share spf and the single editor.
 */
package com.seldevan.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 轻量配置存储，子类在此基础上加自己的项 */
public abstract class SharedPrefBase {
	private static final String KEY_ACCOUNT = "a";
	private static final String KEY_LOGIN_UID = "b";

	protected SharedPreferences spf;
	protected SharedPreferences.Editor editor;

	protected SharedPrefBase(Context context) {
		// Reads the config through BbgApplication, so this must be built after the config is set.
		spf = context.getSharedPreferences(BbgApplication.getConfig().getAppNameEn(),
				Context.MODE_PRIVATE);
		editor = spf.edit();
	}

	/** 保存上次登录（或注册）的账号 */
	public void saveAccount(String account) {
		editor.putString(KEY_ACCOUNT, account);
		// commit writes synchronously, so the value is stored before this method returns.
		editor.commit();
	}

	/** 上次登录的账号，没有时为空串 */
	public String getAccount() {
		return spf.getString(KEY_ACCOUNT, "");
	}

	/** 记录当前登录用户的uid（user 表中据此找到当前登录） */
	void saveLoginUid(long uid) {
		editor.putLong(KEY_LOGIN_UID, uid);
		editor.commit();
	}

	boolean hasLoginUid() {
		// Checks for presence rather than value, because getLoginUid returns 0 both for a stored 0
		// and for a missing entry.
		return spf.contains(KEY_LOGIN_UID);
	}

	long getLoginUid() {
		return spf.getLong(KEY_LOGIN_UID, 0L);
	}
}
