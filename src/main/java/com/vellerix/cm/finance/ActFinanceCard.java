/*
 * Lets the user pick a bank card of a wallet account and returns it to the caller. The card list
 * is fetched once in onCreate and kept in listCard. The adapter shows that list, and the click
 * handler reads it by position, so rows and entries stay aligned.
 */
package com.vellerix.cm.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.seldevan.common.activity.BaseAct;
import com.vellerix.cm.R;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;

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
 * 选择银行卡。选中后返回 RESULT_OK，附 cardId（long）和 card（卡号，有银行名时换行接银行名）。
 */
public final class ActFinanceCard extends BaseAct {

	@InjectView(id = R.id.afc_lv)
	private ListView lv;

	/**
	 * Shared by the adapter and the click handler; cleared and refilled on each successful reply.
	 */
	private List<Map<String, Object>> listCard = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finance_act_card);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> card = listCard.get(position);
				Intent data = new Intent();
				data.putExtra("cardId", (Long) card.get("id"));
				data.putExtra("card", (String) card.get("card"));
				setResult(RESULT_OK, data);
				// setResult comes before finish, so the caller receives RESULT_OK with the card.
				finish();
			}
		});
		// The account id comes from the parseId extra and is 0 if the extra is absent.
		rqGetCardList(getIntent().getLongExtra("parseId", 0));
	}

	/** 获取钱包账户的卡列表 */
	private void rqGetCardList(long parseId) {
		Map<String, Object> map = new HashMap<>();
		// Sent under the same parameter name, account, as in the bill request.
		map.put("account", parseId);
		String url = MyProperUtil.getUrl(this, "get_card_list");
		new DhNet(url, map).doGet(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					JSONArray ja = BbgJSONUtil.getJSONArray(response.jSON(), "data");
					// Cleared only on success, so a failed reply keeps the previous cards.
					listCard.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = BbgJSONUtil.getJSONObjectAt(ja, i);
						String no = BbgJSONUtil.getString(jo, "no");
						String company = BbgJSONUtil.getString(jo, "company");
						Map<String, Object> card = new HashMap<>();
						card.put("id", BbgJSONUtil.getLong(jo, "id"));
						card.put("no", no);
						card.put("company", company);
						// For example, no "1234" with company "Bank" gives "1234\nBank".
						card.put("card", company != null ? no + "\n" + company : no);
						listCard.add(card);
					}
					// The rows show no and company in separate views; the combined card string is
					// only returned to the caller.
					lv.setAdapter(new SimpleAdapter(ActFinanceCard.this, listCard, R.layout.finance_item_card, new String[] { "no", "company" },
							new int[] { R.id.fic_tv_no, R.id.fic_tv_company }));
				}
			}
		});
	}
}
