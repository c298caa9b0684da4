package com.seldevan.common.util;

import android.database.Cursor;

/** 当前登录的主体（配送站）及登录用户 */
public abstract class MainDOBase {
	private long id;
	private long uid;
	private long udid;
	private String name;

	/** 主体（配送站）编号 */
	public long getId() {
		return id;
	}

	/** 登录用户编号 */
	public long getUid() {
		return uid;
	}

	/** 登录用户在主体中的编号 */
	public long getUdid() {
		return udid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 由 DBAccountBase 载入登录时填写 */
	void set(long id, long uid, long udid) {
		this.id = id;
		this.uid = uid;
		this.udid = udid;
		this.name = null;
	}

	/**
	 * 载入登录后调用。
	 *
	 * @param curUser user 表的行（先是 DBAccountBase.getInitUserParams() 的列）
	 * @param curMain main 表的行（先是 DBAccountBase.getInitDpmParams() 的列）
	 */
	public abstract void init(Cursor curUser, Cursor curMain);

	/** 清除子类缓存的内容 */
	protected abstract void clear();
}
