/*
 * Fixes the settings shared by every server environment as final methods, and leaves the
 * per-server values (address, OSS, push alias, APK prefix, server name, registration flag)
 * abstract for subclasses such as UtilsBbg and UtilBaseInner. It also wires the common framework
 * to this app's singletons: DBHelper, SharedPref, MainDO, DBAccount and the ActLogin screen.
 * AppContext.config holds the instance in use.
 */
package com.vellerix.cm.app;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldevan.common.course.BeanCourse;
import com.seldevan.common.util.BbgConfigCommon;
import com.vellerix.cm.R;
import com.vellerix.cm.activity.ActLogin;

public abstract class BbgConfig extends BbgConfigCommon {

	public abstract boolean showRegist();

	@Override
	public final int getAppName() {
		return R.string.app_name;
	}

	@Override
	public final byte getTerm() {
		return 83;
	}

	@Override
	public final String getAppNameEn() {
		return "BbgCm";
	}

	@Override
	public String getAppNameEnOld() {
		return "bbgcm";
	}

	@Override
	public final String getFileProvider() {
		return "com.vellerix.cm.FileProvider";
	}


	@Override
	public final BeanCourse[] getCourse() {
		return new BeanCourse[0];
	}

	/**
	 * courId is ignored, so every course maps to the same address.
	 */
	@Override
	public final String getVideoUrl(int courId) {
		return "https://www.shop-vendor.example";
	}

	@Override
	protected final SQLiteOpenHelper getDbHelper(Context ctx, String name) {
		return DBHelper.getInstance(ctx, name);
	}

	@Override
	protected final SharedPref initSharedPref(Application mContext) {
		return SharedPref.initSharedPref(mContext);
	}

	@Override
	public final MainDO getMainDO() {
		return MainDO.getIns();
	}

	@Override
	protected final DBAccount initDBAccount(Application mContext) {
		return DBAccount.initDBAccount(mContext);
	}

	@Override
	public final Class<?> getActLogin() {
		return ActLogin.class;
	}

	@Override
	protected final byte getIcpNum() {
		return 7;
	}

	public abstract String getIpBbg();

	@Override
	public abstract String getUrlOss();

	public abstract String getJpushAlias(Long uid);

	@Override
	public abstract String getApkPre();

	public abstract boolean isNormal();

	@Override
	public abstract int getServerName();
}
