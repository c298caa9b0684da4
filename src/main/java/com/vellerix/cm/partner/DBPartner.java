/*
 * Persists the signed-in merchant's partners in the local partner table and keeps the MainDO
 * in-memory partner cache in step with it. Rows are keyed by the owner id cid and the partner pid.
 * Each insert also adds the partner to the cache, and a batch pass writes every cached partner
 * back as either an update or an insert.
 */
package com.vellerix.cm.partner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.DBBase;
import com.vellerix.cm.app.MainDO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库协作在线合作商列表
 */
public final class DBPartner extends DBBase {
    private final String table;
    private MainDO mCour;
    /** 单例 */
    private static DBPartner _dbPartner;

    /**
     * Lazily creates one shared instance from the first Context passed; later calls ignore their
     * argument.
     */
    public static DBPartner getIns(Context con) {
        if (_dbPartner == null) {
            _dbPartner = new DBPartner(con);
        }
        return _dbPartner;
    }

    /**
     * @param con
     *            与DB操作绑定的外部Ctx
     */
    protected DBPartner(Context con) {
        super(con);
        table = "partner";
        // MainDO supplies the owner id written to cid and the cache that insert updates.
        mCour = MainDO.getIns();
    }

    /**
     * 向表中插入一个合作商，包括基本较为固定的信息 包括入库和向内存的传递
     * 
     * @param me
     */
    public void insert(BeanPartner me) {
        // cid and pid are added only here; getValues leaves them out, so an update never rewrites
        // a row's keys.
        ContentValues vals = getValues(me);
        vals.put("cid", mCour.getId());
        vals.put("pid", me.getPid());
        dbm.insert(table, null, vals);
        // The cache is updated after the row is written, so the in-memory list matches the table.
        mCour.addPartner(me);
    }

    /**
     * 
     * @param mPartner
     *            必有pid列
     */
    private void update(BeanPartner mPartner) {
        ContentValues vals = getValues(mPartner);
        // Matches on pid alone, so getPid() must be non-null.
        dbm.update(table, vals, "pid=?", new String[] {mPartner.getPid().toString()});
    }

    private ContentValues getValues(BeanPartner me) {
        ContentValues vals = new ContentValues();
        vals.put("name", me.getPname());
        vals.put("type", me.getType());
        vals.put("addr", me.getPaddr());
        vals.put("tel", me.getPtel());
        vals.put("lng", me.getPlng());
        vals.put("lat", me.getPlat());
        return vals;
    }

    /**
     * 将内存中的合作商列表写入数据库：已有的更新，没有的插入
     */
    public void batchInsertOrUpdate() {
        MainDO mC = mCour;
        List<BeanPartner> listP = mC.getListPartner();
        for (BeanPartner mP : listP) {
            // A partner found in the cache by pid is treated as already stored and is updated;
            // otherwise it is inserted, which also caches it.
            if (mC.getPartner(mP.getPid()) != null) {
                update(mP);
                // 从服务端获得新的及修改了的数据以后直接更新缓存
                mC.addPartner(mP);
            } else {
                insert(mP);
            }
        }

    }

    /**
     * 初始化合作商，从本地缓存（数据库中取）
     * 
     * @param cid
     *            我的商家id
     * @return 我的合作商列表 <k,v> 分别为 合作商pid,对应的合作商对象
     */
    public Map<Long, BeanPartner> getMapPartner(Long cid) {
        // The column order must match the indexes read by BeanPartner(Cursor): name=1, tel=2,
        // type=3, lng=4, lat=5, addr=6.
        Cursor cursor = dbm.rawQuery("select pid, name, tel, type, lng, lat, addr from partner where cid = ?",
                new String[] {cid.toString()});
        Long pid;
        // The row count sizes the map; if pids repeat, the last row read wins.
        Map<Long, BeanPartner> retMapP = new HashMap<Long, BeanPartner>(cursor.getCount());
        while (cursor.moveToNext()) {
            pid = cursor.getLong(0);
            retMapP.put(pid, new BeanPartner(cursor));
        }
        cursor.close();
        return retMapP;
    }

}
