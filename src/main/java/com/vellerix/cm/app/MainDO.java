/*
 * Holds the process-wide state of the logged-in main entity: contact details, status and tag, the
 * three radio values, worker and partner lookups, freight templates and zones. Values come from
 * server JSON through set and from the local main row through init. DBPartner and DBWorker supply
 * the lookups through initInfo, which then calls every registered OnLoginListener. One instance is
 * created lazily by getIns; clear resets most fields while listeners stay registered.
 */
package com.vellerix.cm.app;

import android.database.Cursor;

import com.seldevan.cm.freight.BeanFreight;
import com.seldevan.cm.zone.BeanZone;
import com.seldevan.common.util.MainDOBase;
import com.vellerix.cm.hr.BeanWorker;
import com.vellerix.cm.hr.DBWorker;
import com.vellerix.cm.partner.BeanPartner;
import com.vellerix.cm.partner.DBPartner;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class MainDO extends MainDOBase {

	private long fid;
	private String tel;
	private int workerRadio;
	private int addrRadio;

	private int managerRadio;
	private int status;// 开店状态
	private int tag;
	private List<BeanWorker> listWorker;
	private Map<Long, BeanPartner> mapPartner;
	private Map<Long, BeanWorker> mapWorker;
	private List<BeanFreight> listFreight = new ArrayList<BeanFreight>();
	private boolean isFreightNotInited = true;
	/**
	 * A set, so adding an equal listener twice keeps one entry, and the order of calls is not
	 * defined.
	 */
	private Set<OnLoginListener> _setOnLoginListener = new HashSet<OnLoginListener>();
	private List<BeanZone> listZone;
	private List<BeanPartner> listPartner;

	public interface OnLoginListener {
		void login();
	}

	/**
	 * A missing key falls back to the default passed here: tag and status 1, workerRadio 1000, and
	 * the other two radios 0.
	 */
	public void set(JSONObject jso) {
		setName(BbgJSONUtil.getString(jso, "name"));
		tel = BbgJSONUtil.getString(jso, "tel");
		tag = BbgJSONUtil.getInt(jso, "tag", 1);
		status = BbgJSONUtil.getInt(jso, "status", 1);
		workerRadio = BbgJSONUtil.getInt(jso, "workerRadio", 1000);
		managerRadio = BbgJSONUtil.getInt(jso, "managerRadio", 0);
		addrRadio = BbgJSONUtil.getInt(jso, "addrRadio", 0);
	}

	@Override
	public void init(Cursor curUser, Cursor curMain) {
		fid = curMain.getLong(0);
		status = curMain.getInt(1);
		tag = curMain.getInt(2);
	}

	/**
	 * Both maps are loaded for the current getId() before any listener is called, so listeners can
	 * use getPartner and getWorker.
	 */
	void initInfo(DBPartner dbPartner,DBWorker dbWorker) {
		mapPartner = dbPartner.getMapPartner(getId());
		mapWorker=dbWorker.getMapWorker(getId());
		for (OnLoginListener lis : _setOnLoginListener) {
			lis.login();
		}
	}

	public long getFid() {
		return fid;
	}

	public String getTel() {
		return tel;
	}

	public int getWorkerRadio() {
		return workerRadio;
	}

	public int getManagerRadio() {
		return managerRadio;
	}

	public int getAddrRadio() {
		return addrRadio;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void set(String name, String tel) {
		setName(name);
		this.tel = tel;
	}

	public void setRadio(int managerRadio, int addrRadio, int workerRadio) {
		this.managerRadio = managerRadio;
		this.addrRadio = addrRadio;
		this.workerRadio = workerRadio;
	}

	public List<BeanWorker> getListWorker() {
		return listWorker;
	}

	public void setListWorker(List<BeanWorker> list) {
		listWorker = list;
	}

	/**
	 * Needs initInfo to have loaded mapPartner first; the key is the partner's pid, as stored by
	 * addPartner.
	 */
	public BeanPartner getPartner(Long pid) {
		return mapPartner.get(pid);
	}

	public void addPartner(BeanPartner bp){
		mapPartner.put(bp.getPid(), bp);
	}
	
	
	
	public BeanWorker getWorker(Long uid) {
		return mapWorker.get(uid);
	}

	public void addWorker(BeanWorker bw){
		mapWorker.put(bw.getUid(), bw);
	}
	
	
	public List<BeanPartner> getListPartner() {
		return listPartner;
	}

	public void setListPartner(List<BeanPartner> listPartner) {
		this.listPartner = listPartner;
	}

	public boolean isFreightUninited() {
		return isFreightNotInited;
	}

	public void setFreightNotInited(boolean isFreightNotInited) {
		this.isFreightNotInited = isFreightNotInited;
	}

	public void addFreigth(BeanFreight bf) {
		listFreight.add(bf);
	}

	public List<BeanFreight> getListFreight() {
		return listFreight;
	}

	/**
	 * With no templates loaded this returns a fresh BeanFreight(0) rather than null; otherwise the
	 * first template added counts as the default.
	 */
	public BeanFreight getFreightDef() {
		return listFreight.isEmpty() ? new BeanFreight(0) : listFreight.get(0);
	}

	/** 根据运费模板id查询运费模板实体 */
	public BeanFreight getFreight(long freightId) {
		for (BeanFreight bf : listFreight) {
			if (bf.getId() == freightId) {
				return bf;
			}
		}
		return new BeanFreight(0);
	}

	/**
	 * 查询店铺是否支持方式
	 */
	public boolean hasTag(int flag) {
		return MyUtils.and(tag, flag);
	}

	public List<BeanZone> getListZone() {
		return listZone;
	}

	public void setListZone(List<BeanZone> listZone) {
		this.listZone = listZone;
	}

	/**
	 * A null list means zones have not been loaded; an empty list still counts as loaded.
	 */
	public boolean isInitedZone() {
		return listZone != null;
	}

	private MainDO() {
	}

	@Override
	protected void clear() {
		tel = null;
		addrRadio = 0;
		managerRadio = 0;
		workerRadio = 0;
		listWorker = null;
		mapPartner = null;
		mapWorker=null;
		listFreight.clear();
		isFreightNotInited = true;
		tag = 0;
		listZone = null;
	}

	public void setOnLoginListener(OnLoginListener onLoginListener) {
		_setOnLoginListener.add(onLoginListener);
	}

	private static MainDO ins;

	public static MainDO getIns() {
		if (ins == null) {
			ins = new MainDO();
		}
		return ins;
	}
}
