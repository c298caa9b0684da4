/*
 * Supplies the app's hooks for DBAccountBase. After a login, the main record is filled from the
 * JSON fields tag, status and fid. Once the main data loads, MainDO pulls its partner and worker
 * maps and notifies its listeners. One instance is kept statically.
 */
package com.vellerix.cm.app;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.DBAccountBase;
import com.vellerix.cm.hr.DBWorker;
import com.vellerix.cm.partner.DBPartner;

import org.json.JSONObject;

public final class DBAccount extends DBAccountBase {

	private MainDO _main;

	private DBPartner _dbPartner;
	private DBWorker _dbWorker;

	private static DBAccount _db;

	protected DBAccount(Context ctx) {
		super(ctx);
		_main = MainDO.getIns();
		_dbPartner = DBPartner.getIns(ctx);
		_dbWorker=DBWorker.getIns(ctx);
	}

	/**
	 * Each call replaces the stored instance; getIns returns null until this has run.
	 */
	static DBAccount initDBAccount(Application mContext) {
		_db = new DBAccount(mContext);
		return _db;
	}

	public static DBAccount getIns() {
		return _db;
	}


	/**
	 * Ignores both cursors and both ids and only calls MainDO.initInfo, which loads the partner
	 * and worker maps and then fires the login listeners.
	 */
	@Override
	public void initMainSuc(Cursor curUser, long uidloc, Cursor curMain,
			long didloc) {
		_main.initInfo(_dbPartner,_dbWorker);
	}



	@Override
	protected void addMainFinish(long idloc, JSONObject json) {
	}

	@Override
	protected void updateMainFinish(long idloc, JSONObject json) {
	}

	@Override
	protected void fillUserOfLoginSuc(ContentValues values, JSONObject json) {
	}

	@Override
	protected void fillDpmOfLoginSuc(ContentValues values, JSONObject json) {
		// A missing key stores 0; these three columns match the main table and the list in
		// getInitDpmParams.
		values.put("tag", BbgJSONUtil.getInt(json, "tag", 0));
		values.put("status", BbgJSONUtil.getInt(json, "status", 0));
		values.put("fid", BbgJSONUtil.getLong(json, "fid", 0));
	}

	@Override
	protected void addUserFinish(long didloc, JSONObject json) {
	}

	@Override
	protected void updateUserFinish(long didloc, JSONObject json) {
	}

	@Override
	public String getInitUserParams() {
		return "";
	}

	@Override
	public String getInitDpmParams() {
		// Lists fid, status and tag in the order MainDO.init reads its cursor positions 0, 1 and
		// 2.
		return "fid,status,tag,";
	}

}
