/*
 * Builds process-wide singletons in onCreate from the subclass's config and exposes them through
 * static getters, which return null before onCreate. The order matters: config is stored before
 * SharedPrefBase, whose constructor reads it. dbHelper exists before dbAccount, because DBBase's
 * constructor opens it. The saved login is loaded last, when the preferences, the config and the
 * database are all ready.
 */
package com.seldevan.common.util;

import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用入口：依次建立配置文件、数据库和账户存储，并载入上次保存的登录。
 */
public abstract class BbgApplication extends Application {
	private static Application app;
	private static BbgConfigCommon config;
	private static SQLiteOpenHelper dbHelper;
	private static SharedPrefBase sharedPref;
	private static DBAccountBase dbAccount;

	protected abstract BbgConfigCommon getBbgConfig();

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		config = getBbgConfig();
		sharedPref = config.initSharedPref(this);
		dbHelper = config.getDbHelper(this, config.getAppNameEn() + ".db");
		dbAccount = config.initDBAccount(this);
		dbAccount.loadLogin();
	}

	public static Application getApp() {
		return app;
	}

	public static BbgConfigCommon getConfig() {
		return config;
	}

	public static SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	public static SharedPrefBase getSharedPref() {
		return sharedPref;
	}

	public static DBAccountBase getDBAccount() {
		return dbAccount;
	}
}
