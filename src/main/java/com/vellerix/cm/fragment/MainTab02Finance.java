/*
 * Shows the user's income and lets them either request a withdrawal to a card or, outside normal
 * config mode, confirm a payout. onActivityCreated injects the views, hides the withdrawal
 * controls when not in normal mode, then calls getIncome. Its success callback stores parseId, can
 * and pdid and then calls getCardDef, which fills cardId and card. Confirm taps pass through a
 * password dialog to drawApply in normal mode or to rqSetDrawStatus otherwise. A card picked in
 * ActFinanceCard comes back through onActivityResult, and isApplied blocks a second request.
 */
package com.vellerix.cm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.cm.R;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.finance.ActFinanceBill;
import com.vellerix.cm.finance.ActFinanceCard;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainTab02Finance extends Fragment {
	/**
	 * Status value sent by rqSetDrawStatus when confirming a payout.
	 */
	private final int DRAW_STATUS_CHECKED = 1;
	private final int DRAW_STATUS_SUC = 8;
	/**
	 * One request code serves both card-picker launches, so onActivityResult can recognise the
	 * returned card whichever path opened the picker.
	 */
	private final int CODE_REQUEST_CARD = 1;

	@InjectView(id = R.id.af_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.af_tv_total)
	private TextView tvTotal;
	@InjectView(id = R.id.ap_v_descr)
	private View vDescr;
	@InjectView(id = R.id.af_tv_can)
	private TextView tvCan;
	@InjectView(id = R.id.af_v_can)
	private View vCan;
	@InjectView(id = R.id.af_v_draw)
	private View vDraw;
	@InjectView(id = R.id.af_tv_draw)
	private EditText etDraw;
	@InjectView(id = R.id.af_v_account)
	private View vAccount;
	@InjectView(click = "onClickCallBack", id = R.id.af_tv_card)
	private TextView btAccount;
	@InjectView(id = R.id.af_tv_apply)
	private TextView tvDrawApply;

	// 账单
	@InjectView(id = R.id.af_v_bill_info)
	private View vBill;
	@InjectView(id = R.id.af_tv_bi_time_begin)
	private TextView tvBillTimeBegin;
	@InjectView(id = R.id.af_tv_bi_time_end)
	private TextView tvBillTimeEnd;
	@InjectView(id = R.id.af_tv_bi_total)
	private TextView tvBillTotal;

	@InjectView(click = "onClickCallBack", id = R.id.af_bt_confirm)
	private Button btConfirm;
	@InjectView(click = "onClickCallBack", id = R.id.af_tv_bi_detail)
	private TextView tvBillDetail;
	@InjectView(click = "onClickCallBack", id = R.id.af_tv_bi_confirm)
	private TextView tvBillConfirm;

	private Long pdid; // payment_draw 主键
	/**
	 * Withdrawable amount from get_income; drawApply rejects any entry above it. It stays 0 until
	 * the income arrives, so any positive entry is rejected before then.
	 */
	private int can;
	/**
	 * -1 means no card chosen, and onClickCallBack checks for it before asking for a password.
	 * Both getCardDef and the card picker overwrite it.
	 */
	private long cardId = -1;
	/**
	 * Account id from get_income, passed to the card picker, the bill screen and get_card_def; it
	 * is 0 until the income arrives or when the response lacks it.
	 */
	private long parseId;
	private String card;

	private MainDO mCour;

	/**
	 * Set after a successful withdrawal request, so later confirm taps on this fragment instance
	 * show the duplicate warning instead.
	 */
	private boolean isApplied;
	/**
	 * Sent to the bill screen as extras C and B.
	 */
	private long timeBegin;
	private long timeEnd;

	public MainTab02Finance() {
		mCour = MainDO.getIns();
		isApplied = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.act_finance, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView and the click handlers use the fields injected here, so this call must come
		// first.
		InjectUtil.inject(this);
		initView();
		getIncome();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the card picker changes the card, so cancelling keeps the
		// previous cardId and label. A result without a cardId extra sets cardId back to -1.
		if (requestCode == CODE_REQUEST_CARD && resultCode == Activity.RESULT_OK) {
			cardId = data.getLongExtra("cardId", -1);
			card = data.getStringExtra("card");
			btAccount.setText(card);
		}
	}

	private void initView() {
		wtb.setText(R.string.title_tab_02);
		wtb.setOnClickListenerRight(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToBill(false);
			}
		});
		// Outside normal mode only the totals and bill section stay visible, and the password
		// dialog then leads to rqSetDrawStatus instead of drawApply.
		if (!AppContext.config.isNormal()) {
			vDescr.setVisibility(View.GONE);
			btConfirm.setVisibility(View.GONE);
			vCan.setVisibility(View.GONE);
			vDraw.setVisibility(View.GONE);
			vAccount.setVisibility(View.GONE);
		}
	}

	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.af_tv_card:
			Intent intent = new Intent(getContext(), ActFinanceCard.class);
			intent.putExtra("parseId", parseId);
			startActivityForResult(intent, CODE_REQUEST_CARD);
			break;
		case R.id.af_bt_confirm:
			// A duplicate application is caught before the card check. The password is asked for
			// only once a card is selected.
			if (isApplied) {
				showDialogApplyDuplicate();
			} else if (cardId != -1) {
				showDialogPasswd();
			} else {
				showDialogNoCard();
			}
			break;
		case R.id.af_tv_bi_detail:
			goToBill(true);
			break;
		case R.id.af_tv_bi_confirm:
			// Bill confirm skips the card check and goes straight to the password dialog.
			showDialogPasswd();
			break;
		}
	}

	private void showDialogApplyDuplicate() {
		new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_alert).setMessage(R.string.af_t_draw_duplicate).setPositiveButton(R.string.confirm, null).create().show();
	}

	private void showDialogNoCard() {
		// Confirm opens the same picker as the card field, so the chosen card arrives through
		// onActivityResult.
		new AlertDialog.Builder(getContext()).setTitle(R.string.dialog_alert).setMessage(R.string.af_dm_no_card).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getContext(), ActFinanceCard.class);
				intent.putExtra("parseId", parseId);
				startActivityForResult(intent, CODE_REQUEST_CARD);
			}
		}).create().show();
	}

	private void goToBill(boolean isDetail) {
		Intent intentBill = new Intent(getContext(), ActFinanceBill.class);
		// Extras keys A to D are read by ActFinanceBill. timeBegin and timeEnd are sent as they
		// stand, 0 unless set.
		intentBill.putExtra("A", parseId);
		intentBill.putExtra("C", timeBegin);
		intentBill.putExtra("B", timeEnd);
		intentBill.putExtra("D", isDetail);
		startActivity(intentBill);
	}

	private void getIncome() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", mCour.getId());
		map.put("type", 1);
		String url = MyProperUtil.getUrl(getContext(), "get_income");
		new DhNet(url, map).doGet(new NetTask(getContext()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.isSuc(response)) {
					JSONArray array = BbgJSONUtil.getJSONArray(response.jSON(), "data");
					// Only a data array of exactly one element is used. An empty or longer array
					// leaves the screen and state unchanged, and getCardDef is not called.
					if (array.length() == 1) {
						JSONObject joWx = BbgJSONUtil.getJSONObjectAt(array, 0);
						tvTotal.setText(MyUtils.getRealValue(BbgJSONUtil.getInt(joWx, "num")));
						parseId = BbgJSONUtil.getLong(joWx, "parseId", 0L);
						can = BbgJSONUtil.getInt(joWx, "can", 0);
						tvCan.setText(MyUtils.getRealValue(can));
						pdid = BbgJSONUtil.getLong(joWx, "pdid");
						// Chained here so get_card_def is sent only after parseId holds the
						// account id it needs.
						getCardDef();
					}
				}
			};
		});
	}

	/**
	 * 获取用于提现的卡片信息
	 */
	private void getCardDef() {
		// In non-normal mode no card is fetched, so cardId stays -1.
		if (AppContext.config.isNormal()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("account", parseId);
			String url = MyProperUtil.getUrl(getContext(), "get_card_def");
			new DhNet(url, map).doGet(new NetTask(getContext()) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					JSONObject json = response.jSON();
					// Only a response code of 794 is handled; any other code leaves the card unset
					// without a message.
					if (JSONUtil.getInt(json, "code") == 794) {
						JSONObject jo = JSONUtil.getJSONObject(json, "data");
						// A missing data object means there is no default card, so the user is
						// prompted to add one.
						if (jo != null) {
							cardId = JSONUtil.getLong(jo, "id");
							// The label is the card number, with the company on a second line when
							// present. For example, no=1234 with no company gives just 1234.
							StringBuffer cardInfo = new StringBuffer(BbgJSONUtil.getString(jo, "no"));
							String company = BbgJSONUtil.getString(jo, "company");
							if (company != null) {
								cardInfo.append("\n").append(company);
							}
							card = cardInfo.toString();
							btAccount.setText(card);
						} else {
							showDialogNoCard();
						}
					}
				};
			});
		}
	}

	/**
	 * 提现申请
	 */
	private void drawApply(Object passwd) {
		// A null result is treated as an empty entry. The amount is then compared with can: with
		// can 500, an entry of 500 passes and 501 is rejected.
		final Integer drawNum = MyUtils.getIntValue(etDraw);
		if (drawNum == null) {
			toast(R.string.af_t_draw_null);
			etDraw.requestFocus();
		} else if (drawNum > can) {
			toast(R.string.af_t_draw_too_much);
			etDraw.requestFocus();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			// The card, password, amount and user id are sent under params4, params, params1 and
			// params2.
			map.put("params4", cardId);
			map.put("params", passwd);
			map.put("params1", drawNum);
			map.put("params2", MainDO.getIns().getUid());
			String url = MyProperUtil.getUrl(getContext(), "draw_apply");
			new DhNet(url, MyUtils.packPostData(map)).doPostInDialog(getResources().getString(R.string.apply), new NetTask(getContext()) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					JSONObject json = response.jSON();
					// Only code 786 records the application: the summary appears and the amount
					// field stops taking focus. The server message is toasted whatever the code.
					if (JSONUtil.getInt(json, "code") == 786) {
						isApplied = true;
						// The time comes from the local clock, and the fee is read from data, 0
						// when absent.
						tvDrawApply.setText(getDrawApplyInfo(MyUtils.formatDate(System.currentTimeMillis()), card, drawNum, BbgJSONUtil.getInt(response.jSON(), "data", 0)));
						tvDrawApply.setVisibility(View.VISIBLE);
						etDraw.setFocusable(false);
					}
					Toast.makeText(getContext(), JSONUtil.getString(json, "message"), Toast.LENGTH_LONG).show();
				};
			});
		}
	}

	private String getDrawApplyInfo(String drawTime, String drawCard, int drawNum, int fee) {
		Resources resources = getResources();
		// Builds the text by interleaving five resource fragments with time, card, amount and fee,
		// in that order.
		StringBuffer drawApplyInfo = new StringBuffer(resources.getString(R.string.af_tv_draw1));
		drawApplyInfo.append(drawTime).append(resources.getString(R.string.af_tv_draw2)).append(drawCard).append(resources.getString(R.string.af_tv_draw3)).append(MyUtils.getRealValue(drawNum)).append(resources.getString(R.string.af_tv_draw4)).append(MyUtils.getRealValue(fee)).append(resources.getString(R.string.af_tv_draw5));
		return drawApplyInfo.toString();
	}

	/** 打款确认 */
	private void rqSetDrawStatus() {
		Map<String, Object> map = new HashMap<String, Object>();
		// pdid comes from get_income and is null until that response has arrived.
		map.put("pdid", pdid);
		map.put("status", DRAW_STATUS_CHECKED);
		map.put("editor", MainDO.getIns().getUid());
		String url = MyProperUtil.getUrl(getContext(), "set_draw_status");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(getContext()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Only code 615 hides the confirm link and shows the message; any other response
				// changes nothing.
				if (BbgJSONUtil.checkCode(response, 615)) {
					tvBillConfirm.setVisibility(View.GONE);
					Toast.makeText(getContext(), BbgJSONUtil.getString(response.jSON(), "message"), Toast.LENGTH_SHORT).show();
				}
			};
		});
	}

	@SuppressLint("HandlerLeak")
	private void showDialogPasswd() {
		// The dialog result is cast to a JSONObject carrying a passwd field. The mode is checked
		// when the callback runs, and rqSetDrawStatus does not send the password.
		com.seldevan.common.util.MyUtils.showDialogPasswd(getContext(), new CallbackBbg() {
			@Override
			public void suc(Object jo) {
				if (AppContext.config.isNormal()) {
					drawApply(com.seldevan.common.util.BbgJSONUtil.getString((JSONObject) jo, "passwd"));
				} else {
					rqSetDrawStatus();
				}
			}
		});
	}

	private void toast(int resId) {
		Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
	}
}
