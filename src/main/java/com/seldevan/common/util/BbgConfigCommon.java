/*
 * Per-app, per-server settings that the common code reads through BbgApplication.getConfig(). The
 * class is also a factory: BbgApplication calls getDbHelper, initSharedPref and initDBAccount once
 * at startup, and DBAccountBase calls getMainDO each time a login is loaded.
 */
package com.seldevan.common.util;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldevan.common.course.BeanCourse;

/** 应用的环境配置：每个应用/服务器各有一个实现 */
public abstract class BbgConfigCommon {

	/** 应用名的字符串资源 */
	public abstract int getAppName();

	public abstract byte getTerm();

	/** 英文名，也用作数据库和配置文件的名字 */
	public abstract String getAppNameEn();

	public abstract String getAppNameEnOld();

	public abstract String getFileProvider();

	public abstract BeanCourse[] getCourse();

	public abstract String getVideoUrl(int courId);

	/**
	 * Called once by BbgApplication with getAppNameEn() + ".db" as the name; DBBase opens its
	 * writable database from the helper returned here.
	 */
	protected abstract SQLiteOpenHelper getDbHelper(Context ctx, String name);

	/**
	 * Called after the config is stored and before the database is opened; SharedPrefBase's
	 * constructor reads getAppNameEn() through BbgApplication.getConfig().
	 */
	protected abstract SharedPrefBase initSharedPref(Application mContext);

	/**
	 * The object returned here is cleared and refilled by DBAccountBase.loadLogin on every load.
	 */
	public abstract MainDOBase getMainDO();

	/**
	 * Called last in setup, after the database helper exists, because DBBase's constructor opens
	 * it.
	 */
	protected abstract DBAccountBase initDBAccount(Application mContext);

	public abstract Class<?> getActLogin();

	protected abstract byte getIcpNum();

	public abstract String getUrlOss();

	public abstract String getApkPre();

	/** 服务器名的字符串资源 */
	public abstract int getServerName();

	/** 服务器地址，不带结尾的“/” */
	public abstract String getIp();

	public abstract String getDomainName();

	public abstract String getApkServer();

	public abstract boolean isProd();

	/** 宿主编号 */
	public abstract short getHostId();

	public abstract long ruleEffectiveDate();
}
