/*
 * Stores and reads the goods of orders in two SQLite tables through the inherited dbm handle.
 * order_goods rows point at an order through fk, and order_goods_comp rows point at an order_goods
 * row through its idloc. batchInsert walks an OrderBean's goods, and insert writes each goods row
 * and then its component rows, keyed by the new row id. getOrderGoodsList rebuilds the beans with
 * one component query per goods row. statGoodsList and statGoodsOrderList join with order_info to
 * total and list goods by status, updateGoodsStatus moves one goods id between statuses, and del
 * removes components before their goods rows.
 */
package com.seldevan.cm.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.DBBase;
import com.vellerix.cm.constants.OrderStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单中的商品表
 */
public final class DBOrderGoods extends DBBase {
    /**
     * Single shared instance, built lazily by getIns and reused on every later call whatever
     * Context is passed.
     */
    private static DBOrderGoods ins;

    protected DBOrderGoods(Context context) {
        super(context);
    }

    /**
     * Returns the shared instance; only the Context of the first call is used to build it.
     */
    static DBOrderGoods getIns(Context context) {
        if (ins == null)
            ins = new DBOrderGoods(context);
        return ins;
    }

    /**
     * 是否已存在
     */
    public boolean isExist(long orderId, long gid) {
        // Looks for any order_goods row that links this goods id to this order; both ids are
        // passed as string bind arguments.
        String sql = "select idloc from order_goods where fk = ? and gid = ?";
        Cursor mCursor = dbm.rawQuery(sql, new String[]{orderId + "", gid + ""});
        // True when at least one row matches, false otherwise.
        return mCursor.getCount() > 0;
    }


    /**
     * 将一个商品插入数据库中
     */
    private void insert(Long orderId, int type, OrderGoodsBean goods) {
        // 插入商品信息
        ContentValues values = new ContentValues();
        // fk ties the goods row to its order; del and getOrderGoodsList look rows up by this
        // column.
        values.put("fk", orderId);
        values.put("gid", goods.getGid());
        values.put("name", goods.getName());
        values.put("unit", goods.getUnit());
        values.put("price", goods.getPrice());
        values.put("num", goods.getAmount());
        values.put("status", goods.getStatus());
        // The returned row id becomes fk of the component rows, so components can only be written
        // after this insert.
        long orderGoodsId = dbm.insert("order_goods", null, values);

        // 如果有组分，则批量插入
        if (goods.getCompList() != null && (goods.getCompList().length >= 2 || !goods.getCompList()[0].isEmpty())) {
            // Components are written when there are two or more, or a single one whose name is not
            // empty; a null list writes none. E.g. [""] writes none, ["rice"] writes one, ["",
            // "egg"] writes both.
            batchInsertComp(orderGoodsId, goods.getCompList());
        }
    }

    /**
     * 批量将一个商品的组分插入数据库中
     */
    private void batchInsertComp(long orderGoodsId, OrderGoodsBean.ItemComp[] compList) {
        // Each component is inserted in array order under the same parent goods row.
        for (int i = 0; i < compList.length; i++)
            insertComp(orderGoodsId, compList[i]);
    }

    /**
     * 将一个商品的组分插入数据库中
     */
    private long insertComp(long orderGoodsId, OrderGoodsBean.ItemComp comp) {
        ContentValues values = new ContentValues();
        // fk here is the order_goods row id, not the order id; getCompList and del query by it.
        values.put("fk", orderGoodsId);
        values.put("comp", comp.getComp());
        values.put("num", comp.getAmount());
        values.put("type", comp.getType());
        values.put("price", comp.getPrice());
        return dbm.insert("order_goods_comp", null, values);
    }

    /**
     * 批量将订单中的商品插入数据库中
     */
    public void batchInsert(OrderBean orderBean) {
        // Every goods entry of the order is stored under this id; getGoodsList must be non-null
        // because the loop iterates it directly.
        Long orderId = orderBean.getId();
        int type = orderBean.getType();
        for (OrderGoodsBean goods : orderBean.getGoodsList())
            insert(orderId, type, goods);
    }

    /**
     * 根据订单ID获得其中的商品数据
     */
    public OrderGoodsBean[] getOrderGoodsList(Long orderId, int orderType) {
        // Column order matters: idloc at position 0 drives the component lookup, and the
        // OrderGoodsBean cursor constructor reads name, num, price and unit from positions 1 to 4.
        String sql = "select idloc,name,num,price,unit from order_goods where fk = ?";
        Cursor mCursor = dbm.rawQuery(sql, new String[]{orderId.toString()});
        if (mCursor.getCount() > 0) {
            OrderGoodsBean[] beans = new OrderGoodsBean[mCursor.getCount()];
            // i starts at -1 and is pre-incremented, so the first row lands in slot 0; the array
            // is sized from getCount, so rows and slots match one to one.
            int i = -1;
            while (mCursor.moveToNext()) {
                // A nested query per goods row fetches its components by the goods row id in
                // column 0, giving null when it has none.
                OrderGoodsBean.ItemComp[] compList = getCompList(mCursor
                        .getLong(0));
                beans[++i] = new OrderGoodsBean(mCursor, compList);
            }
            mCursor.close();
            return beans;
        } else {
            mCursor.close();
            // No goods gives null rather than an empty array, so callers have to check for null.
            return null;
        }
    }

    /**
     * 获得商品组分列表
     */
    private OrderGoodsBean.ItemComp[] getCompList(long orderGoodsId) {
        // Columns map by position to ItemComp(comp, amount, type, price), with num becoming the
        // amount.
        String sql = "select comp,num,type,price from order_goods_comp where fk = ?";
        Cursor mCursor = dbm.rawQuery(sql, new String[]{orderGoodsId + ""});
        if (mCursor.getCount() > 0) {
            OrderGoodsBean.ItemComp[] comps = new OrderGoodsBean.ItemComp[mCursor.getCount()];
            int i = -1;
            while (mCursor.moveToNext()) {
                comps[++i] = new OrderGoodsBean.ItemComp(mCursor.getString(0), mCursor.getInt(1), mCursor.getInt(2), mCursor.getInt(3));
            }
            mCursor.close();
            return comps;
        } else {
            mCursor.close();
            // Null when there are no components; OrderGoodsBean then renders the goods name
            // itself.
            return null;
        }
    }

    /**
     * 获得已统计的菜单数据
     */
    public List<BeanStatGoodsItem> statGoodsList(int status) {
        // Joins each goods row to its order, keeps rows with the given goods status and groups by
        // gid, so each goods id appears once with num summed; name, sname and unit come from a row
        // of the group. E.g. two orders holding 2 and 3 of gid 7 in that status give one item with
        // amount 5.
        Cursor mCursor = dbm.rawQuery("select gid,order_goods.name, sname,sum(num),unit from order_info,order_goods where order_goods.status = ? and order_goods.fk = order_info.idloc group by gid order by order_info.fk", new String[]{status + ""});
        // An empty list, not null, is returned when nothing matches.
        List<BeanStatGoodsItem> goodsList = new ArrayList<>();
        while (mCursor.moveToNext())
            goodsList.add(new BeanStatGoodsItem(mCursor.getLong(0), mCursor.getString(1), mCursor.getString(2), mCursor.getFloat(3), mCursor.getString(4)));

        return goodsList;
    }

    /**
     * Lists, for one goods id, each order row holding it in ORDER_STATUS_COUR_ORDER, sorted by
     * g.comp; the status is fixed here rather than passed in.
     */
    public List<BeanStatGoodsOrderItem> statGoodsOrderList(long gid) {
        Cursor mCursor = dbm.rawQuery("select o.idloc, g.fk,sn,addr_pre,addr,tel,o.fk,num,remark,tag,g.status,o.time_begin,o.time_end,g.comp from order_info o,order_goods g where g.status = ? and gid = ? and o.idloc = g.fk order by g.comp",
                new String[]{Integer.toString(OrderStatus.ORDER_STATUS_COUR_ORDER), gid + ""});
        List<BeanStatGoodsOrderItem> orderList = new ArrayList<>();
        // Fourteen columns map by position to the BeanStatGoodsOrderItem constructor: o.idloc to
        // orderIdLoc, g.fk to orderId, tel to contact, o.fk to sContact, and the two time columns
        // are joined into courTime.
        while (mCursor.moveToNext())
            orderList.add(new BeanStatGoodsOrderItem(mCursor.getInt(0), mCursor.getLong(1), mCursor.getInt(2), mCursor.getString(3), mCursor.getString(4),
                    mCursor.getString(5), mCursor.getString(6), mCursor.getInt(7), mCursor.getString(8), mCursor.getInt(9), mCursor.getInt(10), mCursor.getString(11), mCursor.getString(12), mCursor.getString(13)));
        return orderList;
    }

    /**
     * 将某商品的状态从statusPre更新为statusEnd
     *
     * @return 不再含有statusPre状态商品的订单ID列表
     */
    public List<Long> updateGoodsStatus(long gid, int statusPre, int statusEnd) {
        // The order ids (fk) of the rows about to change are collected first, because after the
        // update those rows can no longer be found by statusPre.
        Cursor mCursor = dbm.rawQuery("select fk from order_goods where gid = ? and status = ?",
                new String[]{gid + "", statusPre + ""});
        // The array is sized from the row count, and each matching row adds its fk.
        long[] ids = new long[mCursor.getCount()];
        int i = 0;
        while (mCursor.moveToNext())
            ids[i++] = mCursor.getLong(0);
        mCursor.close();

        List<Long> result = new ArrayList<>();
        if (ids.length > 0) {
            ContentValues values = new ContentValues();
            values.put("status", statusEnd);
            // A single update moves every row of this goods id from statusPre to statusEnd.
            dbm.update("order_goods", values, "gid=? and status=?", new String[]{gid + "", statusPre + ""});
            // 更新订单ID
            for (long orderId : ids) {
                // Checks whether the order still has goods of other ids left in statusPre.
                mCursor = dbm.rawQuery("select idloc from order_goods where fk = ? and status = ?",
                        new String[]{orderId + "", statusPre + ""});
                boolean done = mCursor.getCount() < 1;
                mCursor.close();
                if (done) {
                    // values still holds status = statusEnd, so this update sets both the order's
                    // status and sync_remote = false. E.g. an order whose last statusPre goods was
                    // gid 7 moves to statusEnd and is returned.
                    values.put("sync_remote", false);
                    dbm.update("order_info", values, "id=?", new String[]{orderId + ""});
                    result.add(orderId);
                }
            }
        }
        // Empty when no rows were in statusPre for this goods id.
        return result;
    }

    /**
     * 订单商品统计统计数据
     */
    public class BeanStatGoodsItem {
        private long gid;
        private String name;
        private String sName;
        /**
         * Summed num from statGoodsList; read with getFloat.
         */
        private float amount;
        private String unit;
        /**
         * Null until setOrderList is called; statGoodsList does not fill it.
         */
        private List<BeanStatGoodsOrderItem> orderList;
        /**
         * Display flag, false until setShow changes it.
         */
        private boolean isShow;

        public BeanStatGoodsItem(long gid, String name, String sName, float amount, String unit) {
            this.gid = gid;
            this.name = name;
            this.sName = sName;
            this.amount = amount;
            this.unit = unit;
        }

        public long getGid() {
            return gid;
        }

        public String getName() {
            return name;
        }

        public String getsName() {
            return sName;
        }

        public float getAmount() {
            return amount;
        }

        public void setAmount(float amount) {
            this.amount = amount;
        }

        public String getUnit() {
            return unit;
        }

        public List<BeanStatGoodsOrderItem> getOrderList() {
            return orderList;
        }

        public void setOrderList(List<BeanStatGoodsOrderItem> orderList) {
            this.orderList = orderList;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean isShow) {
            this.isShow = isShow;
        }
    }

    /**
     * 菜单某单统计子项
     */
    public class BeanStatGoodsOrderItem {
        private int orderIdLoc;
        private long orderId;
        private int sn;
        private String addrPre;
        private String addr;
        /**
         * Holds the order's tel column.
         */
        private String contact;
        /**
         * Holds order_info.fk, read as a string.
         */
        private String sContact;
        private int amount;
        private String remark;
        private int tag;
        private int status;
        /**
         * Set to "timeBegin~timeEnd" by the constructor.
         */
        private String courTime;
        private String comp;

        public BeanStatGoodsOrderItem(int orderIdLoc, long orderId, int sn, String addrPre,
                                      String addr, String contact, String sContact,
                                      int amount, String remark, int tag, int status, String timeBegin, String timeEnd, String comp) {
            this.orderIdLoc = orderIdLoc;
            this.orderId = orderId;
            this.sn = sn;
            this.addrPre = addrPre;
            this.addr = addr;
            this.contact = contact;
            this.sContact = sContact;
            this.amount = amount;
            this.remark = remark;
            this.tag = tag;
            this.status = status;
            // courTime stays null when timeBegin is null; e.g. "10:00" and "11:00" give
            // "10:00~11:00".
            if (timeBegin != null)
                this.courTime = new StringBuilder(timeBegin).append("~").append(timeEnd).toString();
            this.comp = comp;
        }

        public int getOrderIdLoc() {
            return orderIdLoc;
        }

        public long getOrderId() {
            return orderId;
        }

        public int getSn() {
            return sn;
        }

        public String getAddrPre() {
            return addrPre;
        }

        public String getAddr() {
            return addr;
        }

        public String getContact() {
            return contact;
        }

        public String getsContact() {
            return sContact;
        }

        public int getTag() {
            return tag;
        }

        public int getAmount() {
            return amount;
        }

        public String getRemark() {
            return remark;
        }

        public int getStatus() {
            return status;
        }

        public String getCourTime() {
            return courTime;
        }

        public String getComp() {
            return comp;
        }
    }

    /**
     * 删除订单中的所有商品及其组分
     */
    public void del(String orderId) {
        // Component rows are removed first, keyed by each goods row's idloc, since those ids can
        // no longer be looked up once the goods rows are gone.
        Cursor cursor = dbm.rawQuery("select idloc from order_goods where fk = ?", new String[]{orderId});
        while (cursor.moveToNext())
            dbm.delete("order_goods_comp", "fk = ?", new String[]{cursor.getString(0)});

        // Then every goods row of the order is deleted by fk.
        dbm.delete("order_goods", "fk = ?", new String[]{orderId});
    }
}
