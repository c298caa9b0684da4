/*
 * Serializable order model filled in stages. The JSON constructor sets the summary fields, and
 * setDetail adds user, total, remark, worker and goods data from a detail JSON object, or user,
 * total and remark from a cursor row. setPartner and setWorker copy contact data from partner and
 * worker beans. getStatusResid and getShopTypeResid map status and merchant type to string
 * resources, and equality uses id plus type while the hash uses id alone.
 */
package com.seldevan.cm.order;

import android.database.Cursor;

import com.seldevan.common.util.BbgJSONUtil;
import com.vellerix.cm.R;
import com.vellerix.cm.constants.OrderStatus;
import com.vellerix.cm.hr.BeanWorker;
import com.vellerix.cm.partner.BeanPartner;
import com.vellerix.cm.utils.MyUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单内容 
 */
final class OrderBean implements Serializable, OrderStatus {
    private static final long serialVersionUID = 1L;

    static final int ORDER_TAG_TYPE_WORK = 2;
    private static final int ORDER_TAG_TYPE_BUYER = 4;

    static final int PAYMETHOD_OFFLINE = 1;

    // 控制状态用
    private Long id;
    private int sn;
    /**
     * Taken from the detail JSON, or set to the current time when the key is absent.
     */
    private long timeLast;

    private int status;
    private int type;
    private int tag;

    // 下单用户信息
    private Long uid;
    private String name;
    private String tel;
    private String addr;
    private String wName;
    private String wTel;

    // 订单商品信息
    private Integer total;

    private String timeExpe;// 期望送达时间的描述
    private long orderTime;

    private int payMethod;// 支付方式
    private OrderGoodsBean[] goodsList;

    // 合作商信息
    private Long sid;
    private String sName;
    private String sAddr;
    private String sTel;
    private Integer courFee;

    private String remark;

    private Long cwid;

    /**
     * 生成待处理订单的详情
     */
    void setDetail(JSONObject json) {
        // Overwrites any wName and wTel already set by setWorker.
        uid = BbgJSONUtil.getLong(json, "uid");
        total = BbgJSONUtil.getInt(json, "total");
        remark = BbgJSONUtil.getString(json, "remark");

        wName = BbgJSONUtil.getString(json, "wName");
        wTel = BbgJSONUtil.getString(json, "wTel");

        // 商品列表
        JSONArray jos = BbgJSONUtil.getJSONArray(json, "ogs");
        // The array is sized from ogs, so the detail must carry that array; each entry becomes an
        // OrderGoodsBean.
        goodsList = new OrderGoodsBean[jos.length()];
        for (int i = 0; i < goodsList.length; i++)
            goodsList[i] = new OrderGoodsBean(BbgJSONUtil.getJSONObjectAt(jos, i));
        // Falls back to the current time in milliseconds when timeLast is missing.
        timeLast = BbgJSONUtil.getLong(json, "timeLast",
                System.currentTimeMillis());
    }

    /**
     * 生成订单的详情
     */
    void setDetail(Cursor mCursor) {
        // Reads positions 0 to 2 as uid, total and remark, so the query must select those three
        // columns first.
        uid = mCursor.getLong(0);
        total = mCursor.getInt(1);
        remark = mCursor.getString(2);
    }

    OrderBean(JSONObject jo, byte status) {
        // 部分待处理订单的信息
        id = BbgJSONUtil.getLong(jo, "id");
        sn = BbgJSONUtil.getInt(jo, "sn", 0);
        addr = BbgJSONUtil.getString(jo, "addr");
        name = BbgJSONUtil.getString(jo, "name");
        tel = BbgJSONUtil.getString(jo, "tel");
        // The status argument is used only when the JSON has no status.
        this.status = BbgJSONUtil.getByte(jo, "status", status);
        orderTime = BbgJSONUtil.getLong(jo, "orderTime", 0L);
        // The expected time text is derived from timeExpe together with orderTime, both defaulting
        // to 0.
        timeExpe = MyUtils.getTimeExpe(BbgJSONUtil.getLong(jo, "timeExpe", 0L), orderTime);
        sid = BbgJSONUtil.getLong(jo, "sid");
        courFee = BbgJSONUtil.getInt(jo, "fee");
        type = BbgJSONUtil.getInt(jo, "type", 0);// 商家类型
        cwid = BbgJSONUtil.getLong(jo, "cwid");
        payMethod = BbgJSONUtil.getInt(jo, "payMethod", 0);
        tag = BbgJSONUtil.getInt(jo, "tag", 0);
    }

    void setPartner(BeanPartner partner) {
        sName = partner.getPname();
        sAddr = partner.getPaddr();
        sTel = partner.getPtel();
    }

    void setWorker(BeanWorker worker) {
        wName = worker.getName();
        wTel = worker.getTel();
    }

    Long getId() {
        return id;
    }

    Long getUid() {
        return uid;
    }

    int getSn() {
        return sn;
    }

    String getName() {
        return name;
    }

    String getTel() {
        return tel;
    }

    String getAddr() {
        return addr;
    }

    String getTimeExpe() {
        return timeExpe;
    }

    Integer getTotal() {
        return total;
    }

    int getPayMethod() {
        return payMethod;
    }

    int getStatus() {
        return status;
    }

    /**
     * New, seen and sent orders share the first tab's text; any other status maps to the empty
     * string resource.
     */
    int getStatusResid() {
        switch (status) {
            case ORDER_STATUS_NEW:
            case ORDER_STATUS_SAW:
            case ORDER_STATUS_SEND:
                return R.string.tab_order_0;
            case ORDER_STATUS_COUR_ORDER:
                return R.string.tab_order_1;
            case ORDER_STATUS_COUR_GOODS:
                return R.string.tab_order_2;
            case ORDER_STATUS_COUR_ARRIVE:
                return R.string.tab_order_3;
            case ORDER_STATUS_COUR_FINISH:
                return R.string.tab_order_4;
            case ORDER_STATUS_GOT_GOODS:
                return R.string.tab_order_5;
            default:
                return com.seldevan.common.R.string.empty;
        }
    }

    long getOrderTime() {
        return orderTime;
    }

    String getRemark() {
        return remark;
    }

    String getsAddr() {
        return sAddr;
    }

    String getsName() {
        return sName;
    }

    String getsTel() {
        return sTel;
    }

    Long getSid() {
        return sid;
    }

    Integer getCourFee() {
        return courFee;
    }

    int getTag() {
        return tag;
    }

    /**
     * Both on-demand courier types share one label; any other type maps to the empty string
     * resource.
     */
    int getShopTypeResid() {
        switch (type) {
            case OrderType.TYPE_CT_COUR_ON:
            case OrderType.TYPE_CT_COUR_ON_LESSOR:
                return R.string.shop_type_cour;
            case OrderType.TYPE_HELP_COUR:
                return R.string.shop_type_work;
            case OrderType.TYPE_HELP_BUY:
                return R.string.shop_type_buy;
            default:
                return com.seldevan.common.R.string.empty;
        }
    }

    int getType() {
        return type;
    }

    Long getCwid() {
        return cwid;
    }

    String getwName() {
        return wName;
    }

    String getwTel() {
        return wTel;
    }

    long getTimeLast() {
        return timeLast;
    }

    OrderGoodsBean[] getGoodsList() {
        return goodsList;
    }

    void setGoodsList(OrderGoodsBean[] goodsList) {
        this.goodsList = goodsList;
    }

    @Override
    public int hashCode() {
        // Hashes id alone, which agrees with equals because equal beans share their id; id must be
        // non-null.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof OrderBean) {
            OrderBean target = (OrderBean) o;
            // Equal only when both id and type match; e.g. id 5 with type 1 and id 5 with type 2
            // differ.
            return target.id.equals(id) && target.type == type;
        } else
            return false;
    }
}
