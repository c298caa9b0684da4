/*
 * Models one node of a zone tree, with optional coordinates, a status, a freight template, child
 * zones and a link to its parent. The JSON constructor builds the whole subtree recursively,
 * matching each node's "fid" against the freight list and passing itself down as the parent.
 * Lookups for freight, location and display name walk up the parent links until a node supplies a
 * value. For a partner, a zone template found on this node or an ancestor wins over the
 * per-partner maps, which are checked only when no node on the chain has one.
 */
package com.seldevan.cm.zone;

import com.seldevan.cm.freight.BeanFreight;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.constants.MerStatus;
import com.vellerix.cm.utils.BbgJSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BeanZone implements IZone, MerStatus {

	/**
	 * Location types returned by getLocationType.
	 */
	static final int LOACTION_TYPE_NO = 0;
	static final int LOACTION_TYPE_YES = 1;
	static final int LOACTION_TYPE_FATHER = 2;

	private BeanZone fAddr;
	private Double lat;
	private Double lng;
	private Long id;
	private String name;
	private int status = STATUS_NORMAL;
	/**
	 * Position among the parent's children, as given by the JSON constructor's loop counter.
	 */
	private int index;
	private BeanFreight freight; // 此地址的运费信息，没任何数据时，表示采用默认配送费
	private List<BeanZone> listZone = new ArrayList<>();
	private boolean isOpened = false;
	/** 在freightList里的索引 */
	private int indexFreight;
	/** <pid, BeanFreight> */
	private Map<Long, BeanFreight> mapPartnerFreight;

	BeanZone(Long id, String name, Double lat, Double lng, int index,
			BeanFreight freight) {
		this.id = id;
		this.lat = lat;
		this.lng = lng;
		this.name = name;
		this.freight = freight;
		this.index = index;
	}

	BeanZone(Long id, BeanZone fAddr, String name, Double lat, Double lng,
			int index, BeanFreight freight) {
		this(id, name, lat, lng, index, freight);
		this.fAddr = fAddr;
	}

	/**
	 * get address tree from json data
	 */
	public BeanZone(JSONObject jo, int index, BeanZone fAddr,
			List<BeanFreight> listFreight) {
		this.id = BbgJSONUtil.getLong(jo, "id");
		this.lat = BbgJSONUtil.getDouble(jo, "lat");
		this.lng = BbgJSONUtil.getDouble(jo, "lng");
		this.name = BbgJSONUtil.getString(jo, "name");
		this.status = BbgJSONUtil.getInt(jo, "status", STATUS_NORMAL);
		this.index = index;
		this.fAddr = fAddr;

		// indexFreight counts the entries before the matching id, e.g. ids [5,7,9] with fid 7 give
		// index 1; with no match it ends at the list size, and with no fid it stays 0.
		Long sfid = BbgJSONUtil.getLong(jo, "fid");
		if (sfid != null) {
			for (BeanFreight freight : listFreight) {
				if (sfid.longValue() == freight.getId().longValue()) {
					this.freight = freight;
					break;
				}
				indexFreight++;
			}
		}

		// Each child gets its position in the array as its index and this node as its parent, so
		// the tree is linked both ways.
		JSONArray ja = JSONUtil.getJSONArray(jo, "listChild");
		for (int i = 0; i < ja.length(); i++) {
			listZone.add(new BeanZone(JSONUtil.getJSONObjectAt(ja, i), i, this,
					listFreight));
		}
	}

	@Override
	public Long getId() {
		return id;
	}

	void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public BeanFreight getFreightSelf() {
		return freight;
	}

	BeanFreight getFreight(MainDO cour) {
		// Skips this node's own template: uses the parent's, else whatever the parent resolves
		// further up, and at the root falls back to the MainDO default.
		return fAddr != null ? (fAddr.freight != null ? fAddr.freight : fAddr
				.getFreight(cour)) : cour.getFreightDef();
	}

	public String getFreightName() {
		return freight == null ? "" : freight.getName();
	}

	Long getSfid() {
		return freight == null ? null : freight.getId();
	}

	int getIndexFreight() {
		return indexFreight;
	}

	int getIndex() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Names are joined from the root down with no separator, e.g. root "A", child "B" and
	 * grandchild "C" give "ABC".
	 */
	String getNameContainsFatherName() {
		String name;
		if (fAddr == null) {
			name = getName();
		} else {
			StringBuilder rs = new StringBuilder();
			getFatherName(rs);
			name = rs.toString();
		}
		return name;
	}

	private void getFatherName(StringBuilder fName) {
		if (fAddr == null) {
			fName.append(getName());
		} else {
			fAddr.getFatherName(fName);
			fName.append(name);
		}
	}

	void set(String name, Double lat, Double lng) {
		this.name = name;
		this.lng = lng;
		this.lat = lat;
	}

	void setFreight(BeanFreight freight) {
		this.freight = freight;
	}

	public BeanZone getfAddr() {
		return fAddr;
	}

	@Override
	public List<BeanZone> getListZone() {
		return listZone;
	}

	Double getLat() {
		return lat;
	}

	Double getLng() {
		return lng;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	int getLocationType() {
		// A node with a longitude counts as located; otherwise the nearest ancestor decides, and a
		// root without one gives LOACTION_TYPE_NO.
		return lng != null ? LOACTION_TYPE_YES
				: (fAddr != null ? fAddr.getLocationType() : LOACTION_TYPE_NO);
	}

	Map<Long, BeanFreight> getMapPartnerFreight() {
		return mapPartnerFreight;
	}

	void setMapPartnerFreight(Map<Long, BeanFreight> mapPartnerFreight) {
		this.mapPartnerFreight = mapPartnerFreight;
	}

	BeanFreight getPartnerFreight(Long pid) {
		// A template set on this zone or any ancestor applies to every partner and takes
		// precedence.
		BeanFreight freight = getFreightFromZone();
		if (freight == null) {
			freight = getPartnerFreightFromMap(pid);
		}
		return freight;
	}

	private BeanFreight getPartnerFreightFromMap(Long pid) {
		// Each ancestor's map is tried in turn until one has an entry for pid; null means no
		// partner template anywhere on the chain.
		BeanFreight freight = mapPartnerFreight.get(pid);
		if (freight == null) {
			if (fAddr != null) {
				freight = fAddr.getPartnerFreightFromMap(pid);
			} else {
				/** no set partner freight template */
				freight = null;
			}
		}
		return freight;
	}

	public BeanFreight getFreightFromZone() {
		// Returns this node's template or the nearest ancestor's, and null only if no node up to
		// the root has one.
		return freight != null ? freight : (fAddr != null ? fAddr
				.getFreightFromZone() : null);
	}
}
