/*
 * Reads and writes the order_info table through the dbm handle from DBBase, using one lazily
 * created shared instance. Methods that take an OrderBean key rows by id and type together and
 * store only uid, total and remark. Methods that take an OrderBeanCourPhone key rows by id alone
 * and store the list fields under the uid from MainDO. Deleting an order first removes its goods
 * through DBOrderGoods. Status counts, id lists and the sync_remote flag work on order_info by
 * status or by id.
 */
package com.seldevan.cm.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.seldevan.common.util.DBBase;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.bean.OrderBeanCourPhone;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单信息表的读写
 */
public final class DBOrder extends DBBase {
	private static DBOrder ins;
	private final DBOrderGoods _dbOrderGoods;

	protected DBOrder(Context context) {
		super(context);
		_dbOrderGoods = DBOrderGoods.getIns(context);
	}

	/**
	 * Not synchronized; the instance built from the first caller's context is kept in the static
	 * field from then on.
	 */
	public static DBOrder getIns(Context context) {
		if (ins == null) {
			ins = new DBOrder(context);
		}
		return ins;
	}

	/**
	 * Only the first matching row is read into the bean; with no match the bean is left unchanged.
	 */
	public void getOrderDetail(OrderBean orderBean) {
		final Cursor mCursor = dbm
				.rawQuery(
						"select uid,total,remark from order_info where id=? and type=?",
						getOrderArgs(orderBean));
		if (mCursor.moveToNext()) {
			orderBean.setDetail(mCursor);
		}
		mCursor.close();
	}

	/**
	 * Existence is checked with a separate query before writing, so each call runs two statements;
	 * an update rewrites only uid, total and remark.
	 */
	public void insertOrUpdate(OrderBean orderBean) {
		if (isExist(orderBean)) {
			updateDetail(orderBean);
		} else {
			insertDetail(orderBean);
		}
	}

	private void insertDetail(OrderBean orderBean) {
		final ContentValues values = getValuesOfDetail(orderBean);
		insert(orderBean, values);
	}

	/**
	 * The key columns are added only on insert, because updates match them in the where clause.
	 */
	private void insert(OrderBean orderBean, ContentValues values) {
		values.put("id", orderBean.getId());
		values.put("type", orderBean.getType());
		dbm.insert("order_info", null, values);
	}

	private void updateDetail(OrderBean orderBean) {
		final ContentValues values = getValuesOfDetail(orderBean);
		dbm.update("order_info", values, "id=? and type=?", getOrderArgs(orderBean));
	}

	private ContentValues getValuesOfDetail(OrderBean orderBean) {
		final ContentValues values = new ContentValues();
		values.put("uid", orderBean.getUid());
		values.put("total", orderBean.getTotal());
		values.put("remark", orderBean.getRemark());
		return values;
	}

	private boolean isExist(OrderBean orderBean) {
		return isExist("select idloc from order_info where id = ? and type = ?",
				new String[] { orderBean.getId().toString(),
						Integer.toString(orderBean.getType()) });
	}

	private boolean isExist(String sql, String[] selectionArgs) {
		Cursor mCursor = dbm.rawQuery(sql, selectionArgs);
		boolean exist = mCursor.getCount() > 0;
		mCursor.close();
		return exist;
	}

	/**
	 * getId is turned to text with toString, so a null id throws here and in isExist.
	 */
	private String[] getOrderArgs(OrderBean orderBean) {
		return new String[] { orderBean.getId().toString(),
				Integer.toString(orderBean.getType()) };
	}

	public long insert(OrderBeanCourPhone orderBean) {
		final ContentValues values = new ContentValues();
		values.put("id", orderBean.getId());
		values.put("sn", orderBean.getSn());
		values.put("type", orderBean.getType());
		values.put("uid", MainDO.getIns().getUid());
		values.put("name", orderBean.getName());
		values.put("tel", orderBean.getTel());
		values.put("addr", orderBean.getAddr());
		values.put("pay_method", orderBean.getPayMethod());
		values.put("total", orderBean.getTotal());
		values.put("status", orderBean.getStatus());
		// The order time is stored as the number getTime returns, and uid comes from MainDO rather
		// than from the bean.
		values.put("order_time", orderBean.getOrderTime().getTime());
		return dbm.insert("order_info", null, values);
	}

	/**
	 * Only status and order time change, matched by id alone, so every row with that id is updated
	 * whatever its type.
	 */
	public void update(OrderBeanCourPhone orderBean) {
		final ContentValues values = new ContentValues();
		values.put("status", orderBean.getStatus());
		values.put("order_time", orderBean.getOrderTime().getTime());
		dbm.update("order_info", values, "id=?",
				new String[] { orderBean.getId() + "" });
	}

	public void insertOrUpdate(OrderBeanCourPhone orderBean) {
		if (isExist(orderBean.getId())) {
			update(orderBean);
		} else {
			insert(orderBean);
		}
	}

	public List<OrderBeanCourPhone> get() {
		List<OrderBeanCourPhone> list = new ArrayList<OrderBeanCourPhone>();
		// Returns only the current uid's rows, newest id first.
		final String sql = "select id, sn, type, name, tel, addr, bid, pay_method, total, order_time, status from order_info where uid = ? order by id desc";
		Cursor mCursor = dbm.rawQuery(
				sql,
				new String[] { MainDO.getIns().getUid() + ""
				});
		while (mCursor.moveToNext()) {
			list.add(new OrderBeanCourPhone(mCursor));
		}
		mCursor.close();
		return list;
	}

	public List<OrderBeanCourPhone> searchOrderByContact(String tel) {
		List<OrderBeanCourPhone> list = new ArrayList<OrderBeanCourPhone>();
		// tel is wrapped in % signs for a substring match, e.g. 1234 matches 13800001234; any % or
		// _ inside tel also acts as a LIKE wildcard.
		final String sql = "select id, sn, type,name, tel, addr, bid, pay_method, total, order_time, status from order_info where uid = ? and tel like ? order by id desc";
		Cursor mCursor = dbm.rawQuery(
				sql,
				new String[] { MainDO.getIns().getUid() + "",
						"%" + tel + "%" });
		while (mCursor.moveToNext()) {
			list.add(new OrderBeanCourPhone(mCursor));
		}
		mCursor.close();
		return list;
	}

	@Deprecated
	public void update(long orderId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// The goods rows, matched by fk, are updated before the order row. An exception is printed
		// and swallowed, so a failure in the first update also skips the second.
		try {
			dbm.update("order_goods", values, "fk=?", new String[] { orderId
					+ "" });
			dbm.update("order_info", values, "id=?",
					new String[] { orderId + "" });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean isExist(long orderId) {
		// 查询数据
		final String sql = "select idloc from order_info where id = ?";
		return isExist(sql, new String[] { orderId + "" });
	}

	/**
	 * Counts every row with this status regardless of uid; returns 0 when the query yields no row.
	 */
	public int count(int status) {
		final String sql = "select count(*) from order_info where status = ?";
		Cursor mCursor = dbm.rawQuery(sql, new String[] { status + "" });
		if (mCursor.moveToNext()) {
			return mCursor.getInt(0);
		} else {
			return 0;
		}
	}

	public long[] getOrderIdList(int status) {
		final String sql = "select id from order_info where status = ?";
		Cursor mCursor = dbm.rawQuery(sql, new String[] { status + "" });
		// The array is sized from the cursor's row count before reading, so it holds exactly one
		// id per matching row.
		long[] ids = new long[mCursor.getCount()];
		int i = 0;
		while (mCursor.moveToNext()) {
			ids[i++] = mCursor.getLong(0);
		}
		return ids;
	}

	/**
	 * Goods rows are removed first, by the order id batchInsert stores as their fk, for each
	 * matching order row; the order rows are deleted last.
	 */
	public void del(OrderBean orderBean) {
		final String[] whereArgs = getOrderArgs(orderBean);
		Cursor mCursor = dbm.rawQuery("select idloc from order_info where id = ? and type = ?", whereArgs);
		while (mCursor.moveToNext()) {
			_dbOrderGoods.del(whereArgs[0]);
		}
		dbm.delete("order_info", "id = ? and type = ?", whereArgs);
	}

	/** 同步远程 **/
	public void syncToRemote(long orderId) {
		ContentValues values = new ContentValues();
		values.put("sync_remote", true);
		values.put("time", System.currentTimeMillis());
		dbm.update("order_info", values, "id=?", new String[] { orderId + "" });
	}

	/**
	 * One timestamp, taken once, is written for every id; an empty array changes nothing.
	 */
	public void batchSyncToRemote(long[] ids) {
		ContentValues values = new ContentValues();
		values.put("sync_remote", true);
		values.put("time", System.currentTimeMillis());
		for (long id : ids) {
			dbm.update("order_info", values, "id=?", new String[] { id + "" });
		}
	}

}
