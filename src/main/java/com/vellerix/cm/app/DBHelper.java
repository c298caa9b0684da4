/*
 * Creates the local SQLite schema on first open: order_info, order_goods, order_goods_comp,
 * partner, worker, main and user, each with an autoincrement idloc key. One helper is shared
 * through getInstance. Only version 1 exists and onUpgrade does nothing. Because onCreate runs
 * only when the database file is first created, schema changes reach existing databases only with
 * a higher DB_VERSION and upgrade code.
 */
package com.vellerix.cm.app;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	private static DBHelper mDbHelper = null;

	private DBHelper(Context context, String name) {
		super(context, name, null, DB_VERSION);
	}

	/**
	 * The first call fixes the database name; later calls return that same helper whatever ctx and
	 * name they pass.
	 */
	static DBHelper getInstance(Context ctx, String name) {
		if (mDbHelper == null) {
			mDbHelper = new DBHelper(ctx, name);
		}
		return mDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One builder serves all seven statements and must be emptied after each one, or the next
		// CREATE would be appended to the previous one.
		StringBuilder sql = new StringBuilder(
				"create table order_info (");
		{// 订单表
			sql.append("idloc integer primary key autoincrement,");
			sql.append("id integer,");
			sql.append("sn integer,");
			sql.append("type integer,");
			sql.append("fk integer,");// 配送点
			sql.append("uid integer,");
			sql.append("name text,");
			sql.append("tel text,");
			sql.append("addr text,");
			sql.append("lng real,");
			sql.append("lat real,");
			sql.append("pay_method integer,");
			sql.append("time_expe integer,");
			sql.append("cour_fee integer,");// 配送费
			sql.append("remark text,");
			sql.append("status integer,");
			sql.append("total integer,");
			sql.append("order_time integer,");
			sql.append("time integer,");
			sql.append("tag integer,");
			sql.append("bid integer,");	// 代配送人编号CM
			sql.append("sync_remote numeric");
			sql.append(");");

			// Runs directly rather than through execSQL, so an SQLException for this table leaves
			// onCreate, whereas the later tables only log the error and continue.
			db.execSQL(sql.toString());
			sql.delete(0, sql.length());
		}
		{// 订单商品表
			sql.append("create table order_goods (");
			sql.append("idloc integer primary key autoincrement,");
			sql.append("id integer,");
			sql.append("fk integer,");
			sql.append("gid integer,");
			sql.append("name text,");
			sql.append("num integer,");
			sql.append("unit text,");
			sql.append("price integer,");
			sql.append("status integer");
			sql.append(");");

			execSQL(db, sql);
		}
		{// 商品组合表
			sql.append("create table order_goods_comp (");
			sql.append("idloc integer primary key autoincrement,");
			sql.append("id integer,");
			sql.append("fk integer,");
			sql.append("comp text,");
			sql.append("num integer,");
			sql.append("type integer,");
			sql.append("price integer");
			sql.append(");");

			execSQL(db, sql);
		}
		{// 合作商表
			sql.append("create table partner (");
			sql.append("idloc integer primary key autoincrement,");
			sql.append("cid integer,");
			sql.append("pid integer,");
			sql.append("type integer,");
			sql.append("name text,");
			sql.append("tel text,");
			sql.append("addr text,");
			sql.append("lng real,");
			sql.append("lat real");
			sql.append(");");

			execSQL(db, sql);
		}
		{// 配送员表
			sql.append("create table worker (");
			sql.append("idloc integer primary key autoincrement,");
			sql.append("cid integer,");
			sql.append("uid integer,");
			sql.append("name text,");
			sql.append("tel text");
			sql.append(");");

			execSQL(db, sql);
		}
		{// 主体表
			// fid, status and tag are filled from the login JSON by DBAccount.fillDpmOfLoginSuc.
			sql.append("create table main (");
			sql.append("idloc integer primary key autoincrement,");
			sql.append("id integer,");
			sql.append("host_id integer,");
			sql.append("name text,");
			sql.append("fid integer,");
			sql.append("status integer,");
			sql.append("tag integer");
			sql.append(");");

			execSQL(db, sql);
		}
		{// 配送员登录表
			sql.append("create table user (");
			sql.append("idloc integer primary key autoincrement,");
			sql.append("fk integer,");
			sql.append("host_id integer,");
			sql.append("wid integer,"); // worker 表的主键
			sql.append("uid integer,");
			sql.append("udid integer,");
			sql.append("name text,");
			sql.append("tel text,");
			sql.append("account text,");
			sql.append("passwd text,");
			sql.append("job integer,");
			sql.append("perm integer,");
			sql.append("sn integer");
			sql.append(");");

			execSQL(db, sql);
		}

	}

	/**
	 * Empty; with DB_VERSION at 1 it is not reached on a fresh install.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Logs the failing SQL and prints the stack trace instead of throwing, then always empties the
	 * builder so the next table starts from a blank statement. A broken table is therefore skipped
	 * while the others are still created.
	 */
	private void execSQL(SQLiteDatabase db, StringBuilder sql) {
		try {
			db.execSQL(sql.toString());
		} catch (SQLException e) {
			Log.d("DBHelper", sql.toString());
			e.printStackTrace();
		}
		sql.delete(0, sql.length());
	}
}
