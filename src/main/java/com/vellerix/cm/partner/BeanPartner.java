/*
 * Holds one partner merchant's data, built from a full server record, from basic merchant info
 * plus a given pid, or from a local partner-table row, and maps its cooperation status to display
 * text. The tag bits, the fid and a per-zone freight map record how freight is charged for this
 * partner. The freight view reads these and rewrites them after each successful server change. The
 * database helper reads only name, type, address, phone and coordinates.
 */
package com.vellerix.cm.partner;

import android.content.res.Resources;
import android.database.Cursor;

import com.seldevan.cm.freight.BeanFreight;
import com.vellerix.cm.R;
import com.vellerix.cm.constants.CoopStatus;
import com.vellerix.cm.utils.BbgJSONUtil;

import java.util.Map;

import org.json.JSONObject;

public final class BeanPartner implements CoopStatus {
    /**
     * Bit 0 of tag (value 1). When set, the partner uses a custom freight scheme, either one fixed
     * fid or per-zone freights; when clear, the default scheme applies.
     */
    static int TAG_FEE_CUSTOM = 1 << 0;

    private long id;
    private String pname, ptel, paddr, cap;
    private Long pid;
    private Double plat, plng;
    private int status, type, tag;
    private Long fid;
    private long time;
    /** 是否已从服务端加载过我们相互之间的各种参数 */
    private boolean hasDetail;
    /** 商家上次针对商家所在的各区域设定的不同的运费对象 */
    private Map<Long, BeanFreight> mapZoneFreight;

    /**
     * 由服务端返回的合作商数据构造
     * 
     * @param jo
     */
    public BeanPartner(JSONObject jo) {
        id = BbgJSONUtil.getLong(jo,"id");
        pid = BbgJSONUtil.getLong(jo, "pid");
        // A missing type defaults to 1, and a missing tag defaults to 0 so no custom-freight bit
        // is set.
        type = BbgJSONUtil.getInt(jo,"type",1);
        pname = BbgJSONUtil.getString(jo,"pname");
        ptel = BbgJSONUtil.getString(jo,"tel");
        paddr = BbgJSONUtil.getString(jo,"addr");
        status = BbgJSONUtil.getInt(jo,"status");
        fid = BbgJSONUtil.getLong(jo, "fid");
        tag = BbgJSONUtil.getInt(jo,"tag",0);
        // Without a server time, the construction moment in milliseconds is used.
        time = BbgJSONUtil.getLong(jo, "time", System.currentTimeMillis());
    }

    /**
     * 由商家基本信息及指定的pid构造
     * 
     * @param jo
     * @param pid
     */
    public BeanPartner(JSONObject jo, Long pid) {
        // Only pid, name, address, phone and coordinates are filled. id, status, type, tag and
        // time keep their zero defaults and fid stays null, so this partner reads as using default
        // freight.
        this.pid = pid;
        pname = BbgJSONUtil.getString(jo, "name");
        paddr = BbgJSONUtil.getString(jo, "addr");
        ptel = BbgJSONUtil.getString(jo, "tel");
        plng = BbgJSONUtil.getDouble(jo, "lng");
        plat = BbgJSONUtil.getDouble(jo, "lat");
    }

    /**
     * 从数据库查询结果构造，列依次为 pid, name, tel, type, lng, lat
     * 
     * @param cursor
     */
    public BeanPartner(Cursor cursor) {
        // Columns are read by position and column 0 (pid) is skipped because the caller reads it
        // as the map key, so the query's select list must keep this order.
        pname = cursor.getString(1);
        ptel = cursor.getString(2);
        type = cursor.getInt(3);
        plng = cursor.getDouble(4);
        plat = cursor.getDouble(5);
        paddr = cursor.getString(6);
    }

    /**
     * Only cap is taken from the detail response; after this, hasDetail() returns true.
     */
    void setDetail(JSONObject jo) {
        cap = BbgJSONUtil.getString(jo, "cap");
        hasDetail = true;
    }

    public long getId() {
        return id;
    }

    String getCap() {
        return cap;
    }

    public String getPname() {
        return pname;
    }

    public String getPtel() {
        return ptel;
    }

    public String getPaddr() {
        return paddr;
    }

    public Long getPid() {
        return pid;
    }

    public Double getPlng() {
        return plng;
    }

    public Double getPlat() {
        return plat;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    Long getFid() {
        return fid;
    }

    void setFid(Long fid) {
        this.fid = fid;
    }

    int getTag() {
        return tag;
    }

    void setTag(int tag) {
        this.tag = tag;
    }

    final int getType() {
        return type;
    }

    long getTime() {
        return time;
    }

    boolean hasDetail() {
        return hasDetail;
    }

    /**
     * NORMAL and any unknown status give an empty string, so a normal partner shows no status
     * label; the other four statuses read their text from resources.
     */
    public String getStatusName(Resources res) {
        String sStatus;
        switch (status) {
        case APPLY:
            sStatus = res.getString(R.string.coop_status_apply);
            break;
        case NORMAL:
            sStatus = "";
            break;
        case SUSPEND:
            sStatus = res.getString(R.string.coop_status_suspend);
            break;
        case DISAGREE:
            sStatus = res.getString(R.string.coop_status_disagree);
            break;
        case END:
            sStatus = res.getString(R.string.coop_status_end);
            break;
        default:
            sStatus = "";
            break;
        }

        return sStatus;
    }

    /**
     * Stays null until the per-zone freights are fetched, and the freight view treats null as not
     * yet loaded.
     */
    Map<Long, BeanFreight> getMapZoneFreight() {
        return mapZoneFreight;
    }

    void setMapZoneFreight(Map<Long, BeanFreight> mapZoneFreight) {
        this.mapZoneFreight = mapZoneFreight;
    }
}
