/*
 * Checks the local SQLite storage of orders and their goods through DBOrder and DBOrderGoods. The
 * query helper reads tables directly to confirm what the DAOs wrote. The tests cover inserting,
 * updating by id and type, searching by phone tail, sync marks, goods components, status moves
 * across goods and orders, and cascading deletion.
 */
package com.seldevan.cm.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldevan.common.util.BbgApplication;
import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.bean.OrderBeanCourPhone;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DBOrderTest extends AppTestBase {
	/**
	 * Joins columns with "," and rows with ";", so two rows of two columns read "a,b;c,d"; a null
	 * column appears as "null".
	 */
	private static String query(String sql) {
		SQLiteDatabase db = BbgApplication.getDbHelper().getReadableDatabase();
		// try-with-resources closes the cursor even when an assertion inside fails.
		try (Cursor c = db.rawQuery(sql, null)) {
			StringBuilder sb = new StringBuilder();
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					sb.append(i > 0 ? "," : sb.length() > 0 ? ";" : "").append(c.getString(i));
				}
			}
			return sb.toString();
		}
	}

	@Test
	public void courPhoneOrdersAreStoredUpdatedFoundAndSynced() throws Exception {
		DBOrder db = DBOrder.getIns(RuntimeEnvironment.getApplication());
		OrderBeanCourPhone order = new OrderBeanCourPhone(new JSONObject("{\"id\":1001,\"sn\":11,\"type\":1,"
				+ "\"orderTime\":1765260000000,\"payMethod\":1,\"total\":36.5,\"name\":\"陈一\",\"contact\":\"13900000101\","
				+ "\"addr\":\"南门小区1栋101\",\"bid\":5,\"status\":17}"));
		db.insertOrUpdate(order);
		db.insertOrUpdate(new OrderBeanCourPhone(new JSONObject("{\"id\":1002,\"sn\":12,\"type\":0,"
				+ "\"orderTime\":1765260060000,\"payMethod\":0,\"name\":\"林二\",\"contact\":\"13900000102\",\"status\":17}")));

		List<OrderBeanCourPhone> all = db.get();
		assertEquals(2, all.size());
		// The later order comes first, so 1001 is at index 1.
		OrderBeanCourPhone stored = all.get(1);
		assertEquals(1001, stored.getId());
		// The serial number 11 is shown with three digits as "011".
		assertEquals("011", stored.getSnText());
		assertEquals("陈一 13900000101 南门小区1栋101 1 36.5 1765260000000 17", stored.getName() + " " + stored.getTel()
				+ " " + stored.getAddr() + " " + stored.getPayMethod() + " " + stored.getTotal()
				+ " " + stored.getOrderTime().getTime() + " " + stored.getStatus());
		// A search by the tail of the contact number finds order 1002; an unknown tail gives an
		// empty list.
		assertEquals(1002, db.searchOrderByContact("0102").get(0).getId());
		assertTrue(db.searchOrderByContact("9999").isEmpty());

		// The second insertOrUpdate of an id updates status and order time.
		order.setStatus(19);
		db.insertOrUpdate(order);
		assertEquals(2, db.get().size());
		// The order time is unchanged, since the bean still carries the same value.
		assertEquals("19,1765260000000", query("select status, order_time from order_info where id = 1001"));
		assertEquals(1, db.count(19));
		assertArrayEquals(new long[] {1001}, db.getOrderIdList(19));

		// Sync marks set sync_remote to 1 and stamp a time no earlier than this moment, for both
		// the single and the batch call.
		long before = System.currentTimeMillis();
		db.syncToRemote(1001);
		db.batchSyncToRemote(new long[] {1002});
		for (String row : query("select sync_remote, time from order_info order by id").split(";")) {
			assertEquals("1", row.split(",")[0]);
			assertTrue(Long.parseLong(row.split(",")[1]) >= before);
		}
	}

	@Test
	public void orderDetailAndGoodsWithComponentsRoundTripAndDelete() throws Exception {
		DBOrder db = DBOrder.getIns(RuntimeEnvironment.getApplication());
		DBOrderGoods dbGoods = DBOrderGoods.getIns(RuntimeEnvironment.getApplication());
		// The byte is the order's status; 17 is also the status later counted and updated.
		OrderBean order = new OrderBean(new JSONObject("{\"id\":1003,\"sn\":13,\"type\":126,\"sid\":201}"), (byte) 17);
		order.setDetail(new JSONObject("{\"uid\":2003,\"total\":1500,\"remark\":\"快\",\"ogs\":["
				+ "{\"name\":\"果篮\",\"num\":1,\"price\":1500,\"ogcs\":[{\"cont\":\"橙子\",\"amount\":3},{\"cont\":\"苹果\",\"amount\":2}]},"
				+ "{\"name\":\"苹果\",\"num\":2,\"price\":1200,\"unit\":\"斤\",\"ogcs\":[]}]}"));
		db.insertOrUpdate(order);
		// Inserting the same order twice still leaves one row.
		db.insertOrUpdate(order);
		dbGoods.batchInsert(order);
		assertEquals("1", query("select count(*) from order_info"));

		OrderBean again = new OrderBean(new JSONObject("{\"id\":1003,\"type\":126}"), (byte) 17);
		db.getOrderDetail(again);
		assertEquals("2003 1500 快", again.getUid() + " " + again.getTotal() + " " + again.getRemark());
		OrderGoodsBean[] goods = dbGoods.getOrderGoodsList(1003L, 126);
		// Goods with components list each as a newline, tab, amount and content; plain goods read
		// number, unit and name, as in "2斤苹果".
		assertEquals("\n\t3 橙子\n\t2 苹果|2斤苹果", goods[0].getCont() + "|" + goods[1].getCont());
		assertTrue(dbGoods.isExist(1003, 0));

		// All goods leave status 19, so the order is reported and takes the new status.
		assertTrue(dbGoods.updateGoodsStatus(0, 19, 21).contains(1003L));
		assertEquals("21,0", query("select status, sync_remote from order_info"));
		// Updating the order status carries the new status to every goods row of the order.
		db.update(1003, 60);
		assertEquals("60;60", query("select status from order_goods"));

		db.del(order);
		// Deleting the order leaves no rows in the order, goods or component tables.
		assertEquals("0,0,0", query("select (select count(*) from order_info), (select count(*) from order_goods),"
				+ " (select count(*) from order_goods_comp)"));
		// With no goods stored the list is null, not empty.
		assertNull(dbGoods.getOrderGoodsList(1003L, 126));
	}

	@Test
	public void updatesLeaveTheOrderOfAnotherTypeAndGoodsOfAnotherStatusAlone() throws Exception {
		DBOrder db = DBOrder.getIns(RuntimeEnvironment.getApplication());
		DBOrderGoods dbGoods = DBOrderGoods.getIns(RuntimeEnvironment.getApplication());
		String goods = "\"ogs\":[{\"name\":\"苹果\",\"num\":2,\"price\":1200,\"ogcs\":[]}]}";
		OrderBean shop = new OrderBean(new JSONObject("{\"id\":1003,\"type\":21}"), (byte) 17);
		shop.setDetail(new JSONObject("{\"total\":1500," + goods));
		OrderBean help = new OrderBean(new JSONObject("{\"id\":1003,\"type\":126}"), (byte) 17);
		help.setDetail(new JSONObject("{\"total\":800," + goods));
		OrderBean other = new OrderBean(new JSONObject("{\"id\":1004,\"type\":126}"), (byte) 17);
		other.setDetail(new JSONObject("{\"total\":300," + goods));
		for (OrderBean o : new OrderBean[] {shop, help, other}) {
			db.insertOrUpdate(o);
		}
		help.setDetail(new JSONObject("{\"total\":900," + goods));
		db.insertOrUpdate(help);
		// Orders sharing id 1003 but differing in type are separate rows; the second insert of the
		// type-126 order only changes its own total, 800 to 900.
		assertEquals("1500;900;300", query("select total from order_info order by idloc"));

		// goods of the same gid already in another status keep it
		dbGoods.batchInsert(help);
		dbGoods.batchInsert(other);
		// This puts order 1004's goods at 17, so only the goods of 1003 still match from-status
		// 19; they move to 21, and 1003 alone is returned.
		db.update(1004, 17);
		assertEquals(List.of(1003L), dbGoods.updateGoodsStatus(0, 19, 21));
		assertEquals("1003,21;1004,17", query("select fk, status from order_goods order by fk"));
	}
}
