/*
 * Shows the bill entries of one wallet account between two times. onCreate reads the account and
 * the time range from the extras into the WdQuery and sets the title. Outside detail mode it also
 * lets the widget run the request again. The list is then fetched once. Each successful reply
 * replaces the adapter with rows of formatted time, amount and remark.
 */
package com.vellerix.cm.finance;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.cm.R;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;
import com.vellerix.cm.widget.WdQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账单。extras：A 钱包账户 id，C 开始时间，B 结束时间（0 为现在），D 是否为本期明细（明细不可另查时段）。
 */
public final class ActFinanceBill extends BaseAct {

	@InjectView(id = R.id.afb_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.afb_wq)
	private WdQuery wq;
	@InjectView(id = R.id.afb_lv)
	private ListView lv;

	/**
	 * Wallet account id from extra A, sent as the account parameter.
	 */
	private long parseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_act_bill);
		Intent intent = getIntent();
		parseId = intent.getLongExtra("A", 0);
		// 0, which is also the value when the extra is absent, means up to the current time.
		long timeEnd = intent.getLongExtra("B", 0);
		wq.setTimeBegin(intent.getLongExtra("C", 0));
		wq.setTimeEnd(timeEnd == 0 ? System.currentTimeMillis() : timeEnd);
		// In detail mode only the title differs, and the request below is the only one made.
		if (intent.getBooleanExtra("D", false)) {
			wtb.setText(R.string.afb_title_detail);
		} else {
			wtb.setText(R.string.afb_title);
			wq.setOnQueryListener(new WdQuery.OnQueryListener() {
				@Override
				public void query() {
					rqGetBillList();
				}
			});
		}
		// Runs in both modes, with the range set above.
		rqGetBillList();
	}

	/** 获取查询时段内的账目 */
	private void rqGetBillList() {
		Map<String, Object> map = new HashMap<>();
		// The times are read from the widget at call time, so a later query uses whatever range
		// the widget holds then.
		map.put("account", parseId);
		map.put("timeBegin", wq.getTimeBegin());
		map.put("timeEnd", wq.getTimeEnd());
		String url = MyProperUtil.getUrl(this, "get_bill_list");
		new DhNet(url, map).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// A failed reply leaves the current list unchanged.
				if (BbgJSONUtil.isSuc(response)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(response.jSON(), "data");
					// A new list is built each time, so the adapter is replaced rather than
					// updated.
					List<Map<String, Object>> listBill = new ArrayList<>();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = BbgJSONUtil.getJSONObjectAt(ja, i);
						Map<String, Object> bill = new HashMap<>();
						bill.put("time", MyUtils.formatDate(BbgJSONUtil.getLong(jo, "time", 0L)));
						// 正数为收入，负数为提现
						bill.put("num", MyUtils.getRealValue(BbgJSONUtil.getInt(jo, "num", 0)));
						bill.put("remark", BbgJSONUtil.getString(jo, "remark"));
						listBill.add(bill);
					}
					// Keys and view ids pair by position: time, num and remark.
					lv.setAdapter(new SimpleAdapter(ActFinanceBill.this, listBill, R.layout.finance_item_bill, new String[] { "time", "num", "remark" },
							new int[] { R.id.fib_tv_time, R.id.fib_tv_num, R.id.fib_tv_remark }));
				}
			}
		});
	}
}
