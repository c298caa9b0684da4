/*
 * Stores a successful login in the main and user tables and loads the current one back. saveLogin
 * upserts a main row keyed by id and host, then a user row keyed by uid and host that points to it
 * through fk. It then records the uid in SharedPrefBase and calls loadLogin. loadLogin resolves
 * that uid to its user row and main row, fills the config's MainDOBase, and hands both cursors to
 * the subclass hooks; isLogin becomes true only when both rows are found.
 */
package com.seldevan.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * 登录的本地存储：main 表存主体（配送站），user 表存登录用户（fk 为 main 表的 idloc）。
 * 当前登录由 SharedPrefBase 记下的 uid 指定；应用启动和登录成功后都从表中载入，
 * 填写 MainDOBase，再调用 MainDOBase.init 和 initMainSuc。
 */
public abstract class DBAccountBase extends DBBase {
	/**
	 * Reset to false at the start of every loadLogin, and set to true only after both rows are
	 * found.
	 */
	private boolean isLogin;

	protected DBAccountBase(Context ctx) {
		super(ctx);
	}

	/**
	 * 载入完成。
	 *
	 * @param curUser user 表的行，uidloc 为其 idloc
	 * @param curMain main 表的行，didloc 为其 idloc
	 */
	public abstract void initMainSuc(Cursor curUser, long uidloc, Cursor curMain, long didloc);

	/** main 表新增了一行 */
	protected abstract void addMainFinish(long idloc, JSONObject json);

	/** main 表的行已更新 */
	protected abstract void updateMainFinish(long idloc, JSONObject json);

	/** 向 user 表的行加入子类的列 */
	protected abstract void fillUserOfLoginSuc(ContentValues values, JSONObject json);

	/** 向 main 表的行加入子类的列 */
	protected abstract void fillDpmOfLoginSuc(ContentValues values, JSONObject json);

	/** user 表新增了一行，didloc 为所属 main 行的 idloc */
	protected abstract void addUserFinish(long didloc, JSONObject json);

	/** user 表的行已更新，didloc 为所属 main 行的 idloc */
	protected abstract void updateUserFinish(long didloc, JSONObject json);

	/** 载入时 user 表先查的列，形如 "a,b,"（可为空串） */
	public abstract String getInitUserParams();

	/** 载入时 main 表先查的列，形如 "a,b,"（可为空串） */
	public abstract String getInitDpmParams();

	/** 是否已有登录（启动时载入的或刚保存的） */
	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * 保存一次成功的登录并载入。
	 *
	 * @param data 登录应答的 data：id,name,fid,status,tag,uid,udid,tel,job,perm
	 */
	public void saveLogin(String account, JSONObject data) {
		// Rows are scoped by host id, so the same server id under another host gets its own row.
		final short host = BbgApplication.getConfig().getHostId();
		final String hostId = Short.toString(host);
		// A missing id becomes 0, so all such logins match the main row with id 0 for this host.
		final long id = BbgJSONUtil.getLong(data, "id", 0L);
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("host_id", host);
		values.put("name", BbgJSONUtil.getString(data, "name"));
		// Subclass columns are added before the insert or update, so they are written in the same
		// statement.
		fillDpmOfLoginSuc(values, data);
		// findIdloc returns -1 when the query finds no row, so a negative value means a new main
		// row is needed.
		long didloc = findIdloc("select idloc from main where id = ? and host_id = ?",
				Long.toString(id), hostId);
		if (didloc < 0) {
			// The id returned by insert becomes didloc, which is passed to the hooks and stored as
			// fk in the user row.
			didloc = dbm.insert("main", null, values);
			addMainFinish(didloc, data);
		} else {
			dbm.update("main", values, "idloc = ?", new String[] {Long.toString(didloc)});
			updateMainFinish(didloc, data);
		}

		final long uid = BbgJSONUtil.getLong(data, "uid", 0L);
		values = new ContentValues();
		// fk links the user row to the main row just written or found.
		values.put("fk", didloc);
		values.put("host_id", host);
		values.put("uid", uid);
		values.put("udid", BbgJSONUtil.getLong(data, "udid", 0L));
		values.put("tel", BbgJSONUtil.getString(data, "tel"));
		values.put("account", account);
		values.put("job", BbgJSONUtil.getInt(data, "job", 0));
		values.put("perm", BbgJSONUtil.getInt(data, "perm", 0));
		fillUserOfLoginSuc(values, data);
		// The user row is matched by uid and host only, not by fk, so a uid seen before is moved
		// under the current main row by the update.
		long uidloc = findIdloc("select idloc from user where uid = ? and host_id = ?",
				Long.toString(uid), hostId);
		if (uidloc < 0) {
			// The insert result is not kept; loadLogin finds the row again by uid.
			dbm.insert("user", null, values);
			addUserFinish(didloc, data);
		} else {
			dbm.update("user", values, "idloc = ?", new String[] {Long.toString(uidloc)});
			updateUserFinish(didloc, data);
		}

		// Must come before loadLogin, which reads this uid back to choose the user row.
		BbgApplication.getSharedPref().saveLoginUid(uid);
		loadLogin();
	}

	/** 载入当前登录；没有时 isLogin() 为 false */
	void loadLogin() {
		// Cleared first, so a load that finds no rows leaves isLogin false.
		isLogin = false;
		final SharedPrefBase sp = BbgApplication.getSharedPref();
		// No saved uid exists before the first saveLogin, for example on first start.
		if (!sp.hasLoginUid()) {
			return;
		}
		final String hostId = Short.toString(BbgApplication.getConfig().getHostId());
		// Subclass columns come first and must end with a comma: "a,b," gives "select
		// a,b,idloc,fk,uid,udid from user ...".
		Cursor curUser = dbm.rawQuery("select " + getInitUserParams()
				+ "idloc,fk,uid,udid from user where uid = ? and host_id = ?",
				new String[] {Long.toString(sp.getLoginUid()), hostId});
		if (!curUser.moveToFirst()) {
			curUser.close();
			return;
		}
		// The fixed columns are read from the end, so their positions hold whatever the subclass
		// adds: with "a,b," there are 6 columns and i is 2.
		int i = curUser.getColumnCount() - 4;
		final long uidloc = curUser.getLong(i);
		final long didloc = curUser.getLong(i + 1);
		final long uid = curUser.getLong(i + 2);
		final long udid = curUser.getLong(i + 3);
		// Same pattern here: id is always the last column of the main query.
		Cursor curMain = dbm.rawQuery("select " + getInitDpmParams()
				+ "id from main where idloc = ?", new String[] {Long.toString(didloc)});
		if (curMain.moveToFirst()) {
			MainDOBase main = BbgApplication.getConfig().getMainDO();
			// clear runs before set, which fills the ids and resets name to null.
			main.clear();
			// 名称等主体信息由各页面向服务器取得（名称为空表示尚未取得）
			main.set(curMain.getLong(curMain.getColumnCount() - 1), uid, udid);
			isLogin = true;
			// isLogin is already true when init and initMainSuc run.
			main.init(curUser, curMain);
			initMainSuc(curUser, uidloc, curMain, didloc);
		}
		// The cursors are closed after the hooks return, so subclasses must not keep them.
		curMain.close();
		curUser.close();
	}

	private long findIdloc(String sql, String... args) {
		Cursor cursor = dbm.rawQuery(sql, args);
		// Returns the first column of the first row, or -1 when there is no row.
		long idloc = cursor.moveToFirst() ? cursor.getLong(0) : -1;
		cursor.close();
		return idloc;
	}
}
