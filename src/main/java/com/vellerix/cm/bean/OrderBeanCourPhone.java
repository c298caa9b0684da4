/*
 * Holds one order for display, built either from a server JSON object or from a local database
 * cursor row. Both constructors fill the same fields. After construction only the status and the
 * checked flag can change. Implementing OrderStatus brings the order status constants into scope.
 */
package com.vellerix.cm.bean;

import android.database.Cursor;

import com.vellerix.cm.constants.OrderStatus;

import java.util.Date;

import net.duohuo.dhroid.net.JSONUtil;

import org.json.JSONObject;

/** 订单类 用于订单展示 */
public class OrderBeanCourPhone implements OrderStatus{
	/**
	 * Values of the type field. getSnText checks only against TYPE_USER, so every other type is
	 * formatted the same way.
	 */
	public final static int TYPE_USER = 0;
	public final static int TYPE_ORDER_SHOP_ONLINE = 1;
	private long id;
	private int sn;
	private int type;
	private Date orderTime;
	private String name;  // 收货人
	private String tel; // 收货人电话
	private int payMethod;// 支付方式
	private Float total;// 总价
	private String addr; // 收货地址
	private Long bid;
	private int status; // 订单状态
	/**
	 * Neither constructor sets this, so it starts false and changes only through setChecked.
	 */
	private boolean isChecked; // 是否已选
	
	/**
	 * The JSON keys match the field names except tel, which is read from the "contact" key.
	 */
	public OrderBeanCourPhone(JSONObject jo){
		id = JSONUtil.getLong(jo, "id");
		sn = JSONUtil.getInt(jo, "sn");
		type = JSONUtil.getInt(jo, "type");
		// orderTime holds epoch milliseconds, the unit Date(long) expects.
		orderTime = new Date(JSONUtil.getLong(jo, "orderTime"));
		payMethod = JSONUtil.getInt(jo, "payMethod");
		total = JSONUtil.getFloat(jo, "total");
		name = JSONUtil.getString(jo, "name");
		tel =JSONUtil.getString(jo, "contact");
		addr = JSONUtil.getString(jo, "addr");
		bid = JSONUtil.getLong(jo, "bid");
		status = JSONUtil.getInt(jo, "status");
	}
	/**
	 * Columns are read by position, so the query must select them in the listed order; a reordered
	 * projection silently shifts every field.
	 */
	public OrderBeanCourPhone(Cursor mCursor){
		// 列顺序：id, SN, type, name, tel, addr, bid, payMethod, total, orderTime, status
		id = mCursor.getLong(0);
		sn = mCursor.getInt(1);
		type = mCursor.getInt(2);
		name = mCursor.getString(3);
		tel =mCursor.getString(4);
		addr = mCursor.getString(5);
		bid = mCursor.getLong(6);
		payMethod = mCursor.getInt(7);
		total = mCursor.getFloat(8);
		orderTime = new Date(mCursor.getLong(9));
		status = mCursor.getInt(10);
	}
	
	public long getId() {
		return id;
	}
	public int getSn() {
		return sn;
	}
	/**
	 * For TYPE_USER the number is printed as is, so sn 42 gives "42". Any other type gets a
	 * leading zero, so type 1 with sn 42 gives "042".
	 */
	public String getSnText(){
		return type == TYPE_USER ? "" + sn : "0" + sn;
	}
	public int getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public String getTel() {
		return tel;
	}
	public String getAddr() {
		return addr;
	}
	public Long getBid() {
		return bid;
	}
	public int getPayMethod() {
		return payMethod;
	}
	public Float getTotal() {
		return total;
	}
	public Date getOrderTime() {
		return orderTime;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
