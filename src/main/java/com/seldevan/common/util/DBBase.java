/*
 * Gives subclasses dbm, the writable database from BbgApplication's helper, opened in the
 * constructor, so that helper must exist first.
 */
package com.seldevan.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** 数据表读写的基类：dbm 为配置中数据库的可写库 */
public abstract class DBBase {
	protected SQLiteDatabase dbm;

	protected DBBase(Context context) {
		dbm = BbgApplication.getDbHelper().getWritableDatabase();
	}
}
