/*
 * Holds one worker's identity, contact, job, scores, schedule and commission, filled from server
 * JSON, a database cursor or direct arguments. Each constructor fills a different subset and
 * leaves the rest null or zero. setInfo later refreshes the editable settings, setDetail adds the
 * account, and setRsAdd adds the server ids.
 */
package com.vellerix.cm.hr;

import android.database.Cursor;

import com.vellerix.cm.R;
import com.vellerix.cm.utils.BbgJSONUtil;

import org.json.JSONObject;

/** 员工信息  */
public final class BeanWorker implements Job {
	/** 员工id */
	private Long id;
	/** 员工的uid */
	private Long uid;
	/** 账户 */
	private String account;
	/** 姓名 */
	private String name;
	/** 电话 */
	private String tel;
	/** 工牌 */
	private int mark;
	/** 工序 */
	private int job;
	/** 限制数量 */
	private Integer num;
	/** 时间段 */
	private Integer timeSpan;
	/** 员工的总得分 */
	private int scoreAll;
	/** 员工的平均得分 */
	private int score;
	/** 增加了几次打分 */
	private int scoreNum;
	/** 员工上班时间 */
	private int weekday;
	/** 外卖员抽成 */
	private float taxRadio;
	
	public BeanWorker(JSONObject jo){
		id = BbgJSONUtil.getLong(jo, "id");
		uid = BbgJSONUtil.getLong(jo, "uid");
		name = BbgJSONUtil.getString(jo, "name");
		tel = BbgJSONUtil.getString(jo, "tel");
		mark = BbgJSONUtil.getInt(jo, "mark", 0);
		scoreAll = BbgJSONUtil.getInt(jo, "scoreAll", 0);
		scoreNum = BbgJSONUtil.getInt(jo, "scoreNum", 0);
		// The average is rounded from the totals, for example 17 over 4 gives 4.25 and then 4.
		// With no scores, 0f/0 is NaN and Math.round returns 0.
		score = Math.round((float)scoreAll/scoreNum);
		setInfo(jo);
	}
	/** 构造从资源结果出来的员工信息 */
	public BeanWorker (JSONObject jo , Long uid) {
		this.uid = uid;
		name = BbgJSONUtil.getString(jo, "name");
		tel = BbgJSONUtil.getString(jo, "tel");
	}
	
	/**
	 * Reads columns 1 and 2, matching name and tel in DBWorker.getMapWorker's query; column 0, the
	 * uid, is used only as the map key there.
	 */
	public BeanWorker(Cursor mCursor) {
		name = mCursor.getString(1);
		tel = mCursor.getString(2);
	}
	
	/** 设置工序、数量限制、上班时间和抽成 */
	void setInfo(JSONObject jo){
		job = BbgJSONUtil.getInt(jo, "job");
		num = BbgJSONUtil.getInt(jo, "num");
		timeSpan = BbgJSONUtil.getInt(jo, "timeSpan");
		weekday = BbgJSONUtil.getInt(jo, "weekday", 0);
		// A missing taxRadio defaults to 1.0, which shows as 100%. A missing weekday defaults to
		// 0, meaning no days.
		taxRadio = BbgJSONUtil.getFloat(jo, "taxRadio", 1.0F);
	}
	
	/** 根据给定信息创建员工 */
	BeanWorker(long uid, String account, String name, String tel){
		this.uid = uid;
		this.account = account;
		this.name = name;
		this.tel = tel;
	}
	
	
	public Long getId() {
		return id;
	}


	/** 更新信息 */
	public void setRsAdd(JSONObject data) {
		// Fills in the server-assigned id, uid and mark from an add response.
		id = BbgJSONUtil.getLong(data, "id");
		uid = BbgJSONUtil.getLong(data, "uid");
		mark = BbgJSONUtil.getInt(data, "mark", 0);
	}
	
	
	void setDetail(JSONObject jo){
		account = BbgJSONUtil.getString(jo, "account");
	}
	
	/** 是否含有详细信息 */
	boolean hasDetail(){
		// A non-null account marks the detail as loaded, which decides whether ActWorker requests
		// it.
		return account != null;
	}

	/** 获取员工uid */
	public Long getUid() {
		return uid;
	}
	/** 获取员工账号 */
	public String getAccount() {
		return account;
	}

	/** 获取员工姓名 */
	public String getName() {
		return name;
	}

	/** 获取员工电话 */
	public String getTel() {
		return tel;
	}

	/** 获取工序 */
	public int getJob() {
		return job;
	}

	void setJob(int job) {
		this.job = job;
	}
	
	/** 获取员工工序的资源id */
	static final int getJobResid(int job){
		// JOB_OWNER and any unknown value both map to the empty string.
		int resid;
		switch (job) {
		case JOB_OWNER:
			resid = R.string.empty;
			break;
		case JOB_COUR:
			resid = R.string.hr_job_cour;
			break;
		case JOB_CAP:
			resid = R.string.hr_job_cap;
			break;
		default:
			resid = R.string.empty;
			break;
		}
		return resid;
	}

	public int getMark() {
		return mark;
	}

	public Integer getNum() {
		return num;
	}

	public Integer getTimeSpan() {
		return timeSpan;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public void setTimeSpan(Integer timeSpan) {
		this.timeSpan = timeSpan;
	}

	int getScoreAll() {
		return scoreAll;
	}

	int getScore() {
		return score;
	}

	int getScoreNum() {
		return scoreNum;
	}
	
	int getWeekday() {
		return weekday;
	}
	
	void setWeekday(int weekday) {
		this.weekday = weekday;
	}
	
	float getTaxRadio() {
		return taxRadio;
	}
}
