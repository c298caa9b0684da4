/*
 * Wallet account screen showing the balance, the withdrawable amount and the current draw or bill
 * state. onCreate binds the layout, hides the withdrawal views unless the config is normal, then
 * getParse posts for the account data. On success it stores parseId, the period and can. In normal
 * mode it then fetches the default card, and a status below 8 shows either the applied summary
 * (normal) or the bill period (otherwise). Taps go through onClickCallBack. The password dialog
 * leads to drawApply in normal mode or rqSetDrawStatus otherwise. The card picker returns through
 * onActivityResult into cardId and card, the state that decides whether a draw can start.
 */
package com.vellerix.cm.finance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.CallbackBbg;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.cm.R;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/** 钱包账户 */
public final class ActFinance extends BaseAct {

	@InjectView(id = R.id.af_wtb)
	private WdTopBar wtb;
	// 余额
	@InjectView(id = R.id.af_tv_total)
	private TextView tvTotal;
	// 可提取额
	@InjectView(id = R.id.af_tv_can)
	private TextView tvCan;
	// 确认提值
	@InjectView(click = "onClickCallBack", id = R.id.af_bt_confirm)
	private Button btConfirm;

	/* 模式限定： */
	@InjectView(id = R.id.ap_v_descr)
	private View vDescr; //（余额描述） for store
	/**
	 * Made visible only in non-normal mode, when getParse sees a status below DRAW_STATUS_SUC.
	 */
	@InjectView(id = R.id.af_v_bill_info)
	private View vBill; // 账单信息 for cour
	@InjectView(id = R.id.af_v_draw)
	private View vDraw; // 提现 for store
	@InjectView(id = R.id.af_v_can)
	private View vCan; // 可提现余额
	@InjectView(id = R.id.af_v_account)
	private View vAccount; // 账户 for store

	/* v_account */
	// 账户
	@InjectView(click = "onClickCallBack", id = R.id.af_tv_card)
	private TextView btAccount;
	// 提取金额
	@InjectView(id = R.id.af_tv_draw)
	private EditText etDraw;
	// 申请结果
	@InjectView(id = R.id.af_tv_apply)
	private TextView tvDrawApply;
	// pdParse.status(0未申请，1已申请/审核中，2拒绝提取，允许再次申请，8提取完成)
	private final int DRAW_STATUS_CHECKED = 1;
	/**
	 * Also the default when the response has no status, so a missing status hides all pending-draw
	 * views.
	 */
	private final int DRAW_STATUS_SUC = 8;

	/* v_bill_info */
	// 周期
	@InjectView(id = R.id.af_tv_bi_time_begin)
	private TextView tvBillTimeBegin;
	@InjectView(id = R.id.af_tv_bi_time_end)
	private TextView tvBillTimeEnd;
	// 金额
	@InjectView(id = R.id.af_tv_bi_total)
	private TextView tvBillTotal;
	// 明细
	@InjectView(click = "onClickCallBack", id = R.id.af_tv_bi_detail)
	private TextView tvBillDetail;
	// 确认提值
	@InjectView(click = "onClickCallBack", id = R.id.af_tv_bi_confirm)
	private TextView tvBillConfirm;

	/* 其他 */
	private long parseId;
	/**
	 * Set only on the non-normal path of getParse and sent by rqSetDrawStatus; it stays null until
	 * then.
	 */
	private Long pdid;
	// 可提取额
	private int can;
	/**
	 * Either the card number, optionally followed by a newline and the company from getCardDef, or
	 * the "card" extra returned by the picker.
	 */
	private String card;
	// 时间
	private long timeBegin;
	/**
	 * Both default to 0 when absent and are passed to the bill screen. A timeBegin of 0 shows the
	 * af_begin text instead of a date.
	 */
	private long timeEnd;
	/**
	 * Once true, the confirm button only shows the duplicate-apply dialog.
	 */
	private boolean isApplied; // 是否已申请

	// 请求码
	private final int CODE_REQUEST_CARD = 1;

	// 钱包卡 id
	private long cardId = -1;

	/**
	 * Shared MainDO instance; its id is sent as uid in getParse.
	 */
	private MainDO mCour = MainDO.getIns();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView touches the injected views, and getParse runs
		// last so its callback finds them ready.
		setContentView(R.layout.act_finance);
		initView();
		getParse();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the card picker updates the card; cancelling keeps the previous
		// cardId and text.
		if (requestCode == CODE_REQUEST_CARD && resultCode == RESULT_OK) {
			cardId = data.getLongExtra("cardId", -1);
			card = data.getStringExtra("card");
			btAccount.setText(data.getStringExtra("card"));
		}
	}

	private void initView() {
		wtb.setTextRight(R.string.af_tv_bill, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToBill(false);
			}
		});
		// 普通配送商才显示提值入口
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
		// 查看卡列表
		case R.id.af_tv_card:
			Intent intent = new Intent(this, ActFinanceCard.class);
			intent.putExtra("parseId", parseId);
			startActivityForResult(intent, CODE_REQUEST_CARD);
			break;
		case R.id.af_bt_confirm:
			// Order of checks: an existing application blocks first, then cardId -1 (no card
			// chosen or found) sends the user to pick one, and only then is the password asked.
			if (isApplied) {
				showDialogApplyDuplicate();
			} else {
				if (cardId != -1) {
					showDialogPasswd();
				} else {
					showDialogNoCard();
				}
			}
			break;
		// 查看账目
		case R.id.af_tv_bi_detail:
			goToBill(true);
			break;
		case R.id.af_tv_bi_confirm:
			// No card or duplicate check here; in non-normal mode the password dialog ends in
			// rqSetDrawStatus.
			showDialogPasswd();
			break;
		}
	}

	/** 展示对话框-重复申请*/
	private void showDialogApplyDuplicate() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert).setMessage(R.string.af_t_draw_duplicate).setPositiveButton(R.string.confirm, null).create()
				.show();
	}

	/** 展示对话框，无绑定卡 */
	private void showDialogNoCard() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert).setMessage(R.string.af_dm_no_card).setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ActFinance.this, ActFinanceCard.class);
						intent.putExtra("parseId", parseId);
						startActivityForResult(intent, CODE_REQUEST_CARD);
					}
				}).create().show();
	}

	/** 跳转账目页面*/
	private void goToBill(boolean isDetail) {
		// The extras use single-letter keys: A carries parseId, C the period start, B the period
		// end and D whether to open the detail view.
		Intent intentBill = new Intent(this, ActFinanceBill.class);
		intentBill.putExtra("A", parseId);
		intentBill.putExtra("C", timeBegin);
		intentBill.putExtra("B", timeEnd);
		intentBill.putExtra("D", isDetail);
		startActivity(intentBill);
	}

	/** 获取parse */
	private void getParse() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uid", mCour.getId());
		map.put("type", 2);
		String url = MyProperUtil.getUrl(this, "get_parse");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject json = response.jSON();
				// Only code 36 is handled; any other code leaves the screen as laid out.
				if (JSONUtil.getInt(json, "code") == 36) {
					JSONObject jo = JSONUtil.getJSONObject(json, "data");
					String money = getResources().getString(R.string.currency);
					parseId = JSONUtil.getLong(jo, "parseId");
					// Amounts arrive as integers and are formatted through MyUtils.getRealValue
					// after the currency string.
					tvTotal.setText(money + MyUtils.getRealValue(BbgJSONUtil.getInt(jo, "num")));
					can = BbgJSONUtil.getInt(jo, "can", 0);
					tvCan.setText(money + MyUtils.getRealValue(can));

					int status = BbgJSONUtil.getInt(jo, "status", DRAW_STATUS_SUC);
					timeEnd = BbgJSONUtil.getLong(jo, "timeEnd", 0L);
					timeBegin = BbgJSONUtil.getLong(jo, "timeBegin", 0L);
					// getCardDef sends parseId, so it must run after parseId is assigned above.
					if(AppContext.config.isNormal()){
						// 获取卡的个人信息
						getCardDef();
					}
					// 待提取，本期账目
					if (status < DRAW_STATUS_SUC) {
						tvBillDetail.setVisibility(View.VISIBLE);
						int drawNum = BbgJSONUtil.getInt(jo, "drawNum", 0);
						if (AppContext.config.isNormal()) {
							tvDrawApply.setText(getDrawApplyInfo(MyUtils.formatDate(timeEnd), BbgJSONUtil.getString(jo, "drawCard"), drawNum,
									BbgJSONUtil.getInt(jo, "fee", 0)));
							isApplied = true;
							tvDrawApply.setVisibility(View.VISIBLE);
						} else {
							vBill.setVisibility(View.VISIBLE);
							pdid = BbgJSONUtil.getLong(jo, "pdid");
							
							if (timeBegin > 0) {
								tvBillTimeBegin.setText(MyUtils.formatDate(timeBegin));
							} else {
								tvBillTimeBegin.setText(R.string.af_begin);
							}
							tvBillTimeEnd.setText(MyUtils.formatDate(timeEnd));
							tvBillTotal.setText(MyUtils.getRealValue(drawNum));
							// Only status 0 is below DRAW_STATUS_CHECKED, so the confirm link
							// appears only before the bill has been confirmed.
							if (status < DRAW_STATUS_CHECKED) {
								tvBillConfirm.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		});
	}

	/** 获取银行卡信息 */
	private void getCardDef() {
		if (AppContext.config.isNormal()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("account", parseId);
			String url = MyProperUtil.getUrl(this, "get_card_def");
			new DhNet(url, map).doGet(new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					JSONObject json = response.jSON();
					// Only code 794 is handled. A null data object means no default card, so the
					// user is prompted to pick one.
					if (JSONUtil.getInt(json, "code") == 794) {
						JSONObject jo = JSONUtil.getJSONObject(json, "data");
						if (jo != null) {
							cardId = JSONUtil.getLong(jo, "id");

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
				}
			});
		}
	}

	/** 提取申请 */
	private void drawApply(String passwd) {
		// A null value fails the first check. An amount equal to can passes, while one above it is
		// refused: with can 500, 500 is sent and 501 toasts af_t_draw_too_much.
		final Integer drawNum = MyUtils.getIntValue(etDraw);
		if (drawNum == null) {
			toast(R.string.af_t_draw_null);
			etDraw.requestFocus();
		} else if (drawNum > can) {
			toast(R.string.af_t_draw_too_much);
			etDraw.requestFocus();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			// The server reads the card id, password, amount and user id from these generic
			// parameter keys.
			map.put("params4", cardId);
			map.put("params", passwd);
			map.put("params1", drawNum);
			map.put("params2", MainDO.getIns().getUid());
			String url = MyProperUtil.getUrl(this, "draw_apply");
			new DhNet(url, MyUtils.packPostData(map)).doPostInDialog(getResources().getString(R.string.apply), new NetTask(this) {
				@Override
				public void doInUI(Response response, Integer transfer) {
					JSONObject json = response.jSON();
					// On code 786 the summary uses the current time, the card text, the entered
					// amount and the fee from "data" (0 if absent). The input is then locked.
					if (JSONUtil.getInt(json, "code") == 786) {
						isApplied = true;
						tvDrawApply.setText(getDrawApplyInfo(MyUtils.formatDate(System.currentTimeMillis()), card, drawNum,
								BbgJSONUtil.getInt(response.jSON(), "data", 0)));
						tvDrawApply.setVisibility(View.VISIBLE);
						etDraw.setFocusable(false);
					}
					// The server message is shown whatever the code, so failures are reported
					// through it.
					Toast.makeText(ActFinance.this, JSONUtil.getString(json, "message"), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/** 提取申请信息 */
	private String getDrawApplyInfo(String drawTime, String drawCard, int drawNum, int fee) {
		// Builds the summary by interleaving five string resources with the time, card, formatted
		// amount and formatted fee, in that order.
		Resources resources = getResources();
		StringBuffer drawApplyInfo = new StringBuffer(resources.getString(R.string.af_tv_draw1));
		drawApplyInfo.append(drawTime).append(resources.getString(R.string.af_tv_draw2)).append(drawCard).append(resources.getString(R.string.af_tv_draw3))
				.append(MyUtils.getRealValue(drawNum)).append(resources.getString(R.string.af_tv_draw4)).append(MyUtils.getRealValue(fee))
				.append(resources.getString(R.string.af_tv_draw5));
		return drawApplyInfo.toString();
	}

	/**
	 * Marks the bill identified by pdid as confirmed (status 1). Code 615 hides the confirm link
	 * so it cannot be sent again.
	 */
	private void rqSetDrawStatus() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pdid", pdid);
		map.put("status", DRAW_STATUS_CHECKED);
		map.put("editor", MainDO.getIns().getUid());
		String url = MyProperUtil.getUrl(this, "set_draw_status");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (BbgJSONUtil.checkCode(response, 615)) {
					tvBillConfirm.setVisibility(View.GONE);
					Toast.makeText(ActFinance.this, BbgJSONUtil.getString(response.jSON(), "message"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 展示对话框-密码验证身份 */
	@SuppressLint("HandlerLeak")
	private void showDialogPasswd() {
		// The callback receives a JSONObject with a "passwd" key. Normal mode withdraws with it,
		// while the other branch confirms the bill without using the password.
		com.seldevan.common.util.MyUtils.showDialogPasswd(ActFinance.this, new CallbackBbg() {
			@Override
			public void suc(Object jo) {
				if (AppContext.config.isNormal()) {
					drawApply(BbgJSONUtil.getString((JSONObject) jo, "passwd"));
				} else {
					rqSetDrawStatus();
				}
			}
		});
	}
}
