/*
 * Stores worker names and phones in the worker table, keyed by uid and tagged with MainDO's
 * current id as cid. Inserts also add the worker to MainDO's in-memory collection. getMapWorker
 * reads the rows for a cid back as BeanWorkers that hold only name and tel, keyed by uid.
 */
package com.vellerix.cm.hr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.DBBase;
import com.vellerix.cm.app.MainDO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 员工存储类 */
public final class DBWorker extends DBBase{

	private static DBWorker _ins;
	
	protected DBWorker(Context context) {
		super(context);
	}

	private final String table = "worker";
	private MainDO _cour = MainDO.getIns();
	
	/** 单例实现 */
	public static DBWorker getIns(Context mContext){
		// The first call's context builds the instance; later calls return it and ignore their
		// argument.
		if(_ins == null){
			_ins = new DBWorker(mContext);
		}
		return _ins;
	}
	
	/** 增加员工 */
	public void insert(BeanWorker worker){
		ContentValues values = getValues(worker);
		values.put("cid", _cour.getId());
		values.put("uid", worker.getUid());
		dbm.insert(table, null, values);
		_cour.addWorker(worker);
	}
	
	
	/** 修改不含唯一标示的内容 */
	private void update(BeanWorker worker){
		ContentValues values = getValues(worker);
		// Matches rows by uid, so the worker's uid must be non-null for toString to succeed.
		dbm.update(table, values, "uid=?", new String[]{worker.getUid().toString()});
	}
	
	/** 获取不含uid的基本信息 */
	private ContentValues getValues(BeanWorker worker){
		ContentValues values = new ContentValues();
		values.put("name", worker.getName());
		values.put("tel", worker.getTel());
		return values;
	}
	
	/** 批量增加或修改 */
	public void batchInsertOrUpdate(){
		List<BeanWorker> listWorker = _cour.getListWorker();
		for(BeanWorker worker : listWorker){
			// Workers that MainDO already resolves by uid are updated and added again; the rest
			// are inserted with cid and uid.
			if(_cour.getWorker(worker.getUid()) != null){
				update(worker);
				_cour.addWorker(worker);
			}else{
				insert(worker);
			}
		}
	}

	/** 获取员工信息列表 */
	public Map<Long, BeanWorker> getMapWorker(Long cid){
		Cursor mCursor = dbm.rawQuery("select uid, name, tel from worker where cid = ?", new String[]{cid.toString()});
		// The map is presized to the row count before the cursor is walked.
		Map<Long, BeanWorker> map = new HashMap<Long, BeanWorker>(mCursor.getCount());
		while(mCursor.moveToNext()){
			map.put(mCursor.getLong(0), new BeanWorker(mCursor));
		}
		mCursor.close();
		return map;
	}
	
}
