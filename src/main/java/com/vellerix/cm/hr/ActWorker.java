/*
 * Shows one worker taken from MainDO's shared worker list, at the position passed in the intent.
 * It lets the user change that worker's working days, delivery count limit and commission, reset
 * the password, copy the account, or open ActBindWx with the worker's uid. Display values come
 * straight from the BeanWorker, and the account is fetched from the server only when the bean
 * lacks it. Edits go through a dialog whose checkboxes and inputs are kept in fields, so
 * getWeekday and rqSetWorker must only run after showDialogModify has filled them. A successful
 * save writes the sent values back into the bean and redraws the screen.
 */
package com.vellerix.cm.hr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.cm.R;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * Implements Job so that initView can use JOB_COUR without a prefix.
 */
public final class ActWorker extends BaseAct implements Job{

	@InjectView(id=R.id.haw_wtb)
	private WdTopBar wtb;
	
	@InjectView(id=R.id.haw_tv_job)
	private TextView tvJob;
	/** 電話 */
	@InjectView(id=R.id.haw_tv_tel)
	private TextView tvTel;
	/** 賬號 */
	@InjectView(click="onClickCallBack",id=R.id.haw_tv_account)
	private TextView tvAccount;
	/** 修改按钮 */
	@InjectView(click="onClickCallBack",id=R.id.haw_tv_modify)
	private TextView tvModify;
	/** 时间 */
	@InjectView(id=R.id.haw_tv_time)
	private TextView tvTime;
	
	/**
	 * Shows the commission as a percent, built in updateForSet.
	 */
	@InjectView(id=R.id.haw_tv_radio)
	private TextView tvRadio;
	
	/**
	 * Shows either the nothing string or the count per time span, built in showNumLimit.
	 */
	@InjectView(id=R.id.haw_tv_num)
	private TextView tvNumLimit;
	
	/**
	 * The four score views below are only filled when the worker has at least one score.
	 */
	@InjectView(id=R.id.haw_tv_score_avg)
	private TextView tvScoreAvg;
	
	@InjectView(id=R.id.haw_tv_score_null)
	private TextView tvScoreNull;
	
	@InjectView(id=R.id.haw_tv_score_num)
	private TextView tvScoreNum;
	
	@InjectView(id=R.id.haw_tv_score_all)
	private TextView tvScoreAll;
	/** 重置密碼 */
	@InjectView(click="onClickCallBack", id=R.id.haw_tv_reset_passwd)
	private TextView tvResetPasswd;
	/** 绑定微信 */
	@InjectView(click="onClickCallBack",id=R.id.haw_bt_bind_wx)
	private View tvBindWx;
	
	/** 考核信息 */
	@InjectView(id=R.id.haw_v_score)
	private View vScore;
	
	/** Intent key: the worker's position in MainDO's list. */
	static final String INTENT_POSI = "A";
	/** 正在编辑中的员工 */
	private BeanWorker mWorker;
	/** 当前活动数据 */
	private MainDO mCour = MainDO.getIns();
	/** checkbox Monday */
	private CheckBox cbMonday;
	/** checkbox Tuesday */
	private CheckBox cbTuesday;
	/** checkbox Wednesday */
	private CheckBox cbWednesday;
	/** checkbox Thursday */
	private CheckBox cbThursday;
	/** checkbox Friday */
	private CheckBox cbFriday;
	/** checkbox Saturday */
	private CheckBox cbSaturday;
	/** checkbox Sunday */
	private CheckBox cbSunday;
	/** checkbox 数量限制 */
	private CheckBox cbNumLimit;
	/** 外卖员抽成 */
	private EditText etRadio;
	/** 线路限制数量 */
	private EditText etNum;
	/** 时间段 */
	private EditText etTime;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hr_act_worker);
		// getIntExtra falls back to 0, so a missing extra opens the first worker in the list. The
		// bean is the object held in MainDO's list, so setInfo and setDetail calls made here
		// change the shared entry.
		mWorker = mCour.getListWorker().get(getIntent().getIntExtra(INTENT_POSI, 0));
		initView();
	}

	/** 初始化View */
	private void initView() {
		final BeanWorker worker = mWorker;
		wtb.setText(worker.getName());
		// Only JOB_COUR gets the courier label. Every other job, including JOB_OWNER, shows the
		// JOB_CAP label, which differs from BeanWorker.getJobResid.
		tvJob.setText(worker.getJob() == JOB_COUR? R.string.hr_job_cour:R.string.hr_job_cap);
		tvTel.setText(worker.getTel());
		updateForSet();
		// With no scores recorded, the whole vScore block is hidden instead of showing zeros.
		if(worker.getScoreNum() > 0){
			tvScoreNull.setVisibility(View.GONE);
			tvScoreNum.setText(Integer.toString(worker.getScoreNum()));
			tvScoreAll.setText(Integer.toString(worker.getScoreAll()));
			tvScoreAvg.setText(Integer.toString(worker.getScore()));
		}else{
			vScore.setVisibility(View.GONE);
		}
		// A long press passes the phone number to MyUtils.call, and returning true consumes the
		// event so no normal click follows.
		tvTel.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				MyUtils.call(ActWorker.this, worker.getTel());
				return true;
			}
		});
		// Detail means the account; it is requested only when the bean has none.
		if(worker.hasDetail()){
			showDetail();
		}else{
			rqGetWorker();
		}
	}
	
	/** 更新不需要请求参数时的界面 */
	private void updateForSet() {
		final BeanWorker worker = mWorker;
		Resources mRes = getResources();
		// taxRadio is held as a fraction and shown as a percent: for example, 0.15 is multiplied
		// to 15 and followed by %.
		tvRadio.setText(new StringBuilder(
				mRes.getString(R.string.aci_worker_radio)).append(MyUtils
				.parse(worker.getTaxRadio() * 100)).append("%"));
		showWeek();
		showNumLimit();
	}

	/** 显示员工上班时间 */
	private void showWeek() {
		// weekday is the bit mask built by getWeekday(): Sunday is 2 and Monday to Saturday are 4
		// to 128, and bit 0 is never used. Days are listed Monday first and Sunday last.
		int weekday = mWorker.getWeekday();
		Resources mRes = getResources();
		StringBuilder sbWeekday = new StringBuilder();
		String stopSign = mRes.getString(R.string.stop_sign);
		if(MyUtils.and(weekday, 4)){
			sbWeekday.append(mRes.getString(R.string.monday)).append(stopSign);
		}
		if(MyUtils.and(weekday, 8)){
			sbWeekday.append(mRes.getString(R.string.tuesday)).append(stopSign);
		}
		if(MyUtils.and(weekday, 16)){
			sbWeekday.append(mRes.getString(R.string.wednesday)).append(stopSign);
		}
		if(MyUtils.and(weekday, 32)){
			sbWeekday.append(mRes.getString(R.string.thursday)).append(stopSign);
		}
		if(MyUtils.and(weekday, 64)){
			sbWeekday.append(mRes.getString(R.string.friday)).append(stopSign);
		}
		if(MyUtils.and(weekday, 128)){
			sbWeekday.append(mRes.getString(R.string.saturday)).append(stopSign);
		}
		if(MyUtils.and(weekday, 2)){
			sbWeekday.append(mRes.getString(R.string.sunday)).append(stopSign);
		}
		// When no day bit is set, the generic week string is shown rather than an empty text.
		if(sbWeekday.length() == 0){
			tvTime.setText(R.string.week);
		}else{
			// Removes one trailing character, the separator appended after the last listed day.
			tvTime.setText(sbWeekday.deleteCharAt(sbWeekday.length() - 1));
		}
	}

	/** 显示线路配送数量限制 */
	private void showNumLimit() {
		Integer num = mWorker.getNum();
		// A null num means no limit. Otherwise the text reads count, unit, slash, timeSpan and
		// minute unit, for example 5 and 30 give 5, unit, /30 and the minute string.
		if (num == null) {
			tvNumLimit.setText(R.string.nothing);
		} else {
			Resources mRes = getResources();
			tvNumLimit.setText(new StringBuilder(num.toString())
					.append(mRes.getString(R.string.unit_dan))
					.append("/")
					.append(mWorker.getTimeSpan().toString())
					.append(mRes.getString(R.string.minite)));
		}
	}

	/** 显示员工详情 */
	private void showDetail() {
		tvAccount.setText(mWorker.getAccount());
	}

	/** 请求获取员工的信息 */
	private void rqGetWorker() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", mWorker.getId());
		map.put("rqType", AppContext.ORG_TYPE);
		String url = MyProperUtil.getUrl(this, "getWorker");
		new DhNet(url, map).doGet(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// On failure the bean still has no account, so hasDetail stays false and the next
				// initView requests it again.
				if (BbgJSONUtil.isSuc(response)) {
					mWorker.setDetail(BbgJSONUtil.getJSONObject(response.jSON(), "data"));
					showDetail();
				}

			}

		});

	}

	/**
	 * Bound through the InjectView click attributes on the account, modify, reset-password and
	 * bind views. Any other id does nothing.
	 */
	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.haw_tv_account:
			copyAccount();
			break;
		case R.id.haw_tv_reset_passwd:
			showDialogResetPasswd();
			break;
		case R.id.haw_tv_modify:
			showDialogModify();
			break;
		case R.id.haw_bt_bind_wx:
			Intent intent = new Intent(this, ActBindWx.class);
			intent.putExtra(ActBindWx.INTENT_NAME_UID, mWorker.getUid());
			startActivity(intent);
			break;
		}
	}

	/** 拷贝账户名 */
	private void copyAccount() {
		// The dialog has only a copy button, and it copies whatever tvAccount currently shows, not
		// the bean's field.
		new AlertDialog.Builder(this)
				.setPositiveButton(R.string.copy_account,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ClipboardManager cbm = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								cbm.setText(tvAccount.getText().toString());
							}
						}).create().show();
	}


	/** 显示修改对话框 */
	private void showDialogModify() {
		// A fresh view is inflated on each opening and every dialog field is reassigned to it, so
		// getWeekday and rqSetWorker always read the latest dialog.
		View v = LayoutInflater.from(this).inflate(R.layout.hr_dialog_set, null);
		cbMonday = (CheckBox) v.findViewById(R.id.hda_cb_monday);
		cbTuesday = (CheckBox) v.findViewById(R.id.hda_cb_tuesday);
		cbWednesday = (CheckBox) v.findViewById(R.id.hda_cb_wednesday);
		cbThursday = (CheckBox) v.findViewById(R.id.hda_cb_thursday);
		cbFriday = (CheckBox) v.findViewById(R.id.hda_cb_friday);
		cbSaturday = (CheckBox) v.findViewById(R.id.hda_cb_saturday);
		cbSunday = (CheckBox) v.findViewById(R.id.hda_cb_sunday);
		cbNumLimit = (CheckBox)v.findViewById(R.id.hda_cb_num);
		etRadio = (EditText) v.findViewById(R.id.hda_et_radio);
		etNum = (EditText) v.findViewById(R.id.hda_et_num);
		etTime = (EditText) v.findViewById(R.id.hda_et_time);
		final View vNum = v.findViewById(R.id.hda_v_num);
		// The listener is attached before the setChecked(true) below, so prefilling an existing
		// limit also makes vNum visible.
		cbNumLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				vNum.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
		if(mWorker.getNum() != null){
			cbNumLimit.setChecked(true);
			etNum.setText(mWorker.getNum().toString());
			etTime.setText(mWorker.getTimeSpan().toString());
		}
		// Prefills the commission as a percent, for example 0.15 becomes 15.
		etRadio.setText(MyUtils.parse(mWorker.getTaxRadio()*100));
		int weekday = mWorker.getWeekday();
		// Uses the same bits as showWeek; for example, weekday 20 checks Monday (4) and Wednesday
		// (16).
		cbMonday.setChecked(MyUtils.and(weekday, 4));
		cbTuesday.setChecked(MyUtils.and(weekday, 8));
		cbWednesday.setChecked(MyUtils.and(weekday, 16));
		cbThursday.setChecked(MyUtils.and(weekday, 32));
		cbFriday.setChecked(MyUtils.and(weekday, 64));
		cbSaturday.setChecked(MyUtils.and(weekday, 128));
		cbSunday.setChecked(MyUtils.and(weekday, 2));
		final AlertDialog mDialog = new AlertDialog.Builder(this).setTitle(
				R.string.hr_dt_set_worker).setView(v).setNegativeButton(
				R.string.cancel, null).setPositiveButton(R.string.confirm,
				null).create();
		mDialog.show();
		// The positive listener is replaced after show(), because getButton returns null before
		// that. A click then does not close the dialog by itself, so a validation toast leaves it
		// open for correction.
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rqSetWorker(mDialog);
					}
				});
	}

	/** 请求修改信息 */
	private void rqSetWorker(final AlertDialog mDialog) {
		// A null result means the text did not parse as a number; the request is skipped and the
		// dialog stays open.
		Float workerFee = MyUtils.getFloatValue(etRadio.getText().toString().trim());
		if(workerFee == null){
			Toast.makeText(this, R.string.aci_t_worker_fee_error,
					Toast.LENGTH_SHORT).show();
		}else{
			Map<String, Object> map = new HashMap<String, Object>();
			// The typed percent is turned back into a fraction, for example 15 becomes 0.15.
			map.put("taxRadio", workerFee/100);
			// num and timeSpan are sent only when the limit box is checked. Both must be
			// non-empty, or the method returns early with a toast and sends nothing.
			if(cbNumLimit.isChecked()){
				String numTemp = etNum.getText().toString();
				if("".equals(numTemp)){
					Toast.makeText(this, R.string.hda_t_num_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
				String timeSpanTmp = etTime.getText().toString();
				if("".equals(timeSpanTmp)){
					Toast.makeText(this, R.string.hda_t_time_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
				map.put("num", Integer.valueOf(numTemp));
				map.put("timeSpan", Integer.valueOf(timeSpanTmp));
			}
			// The job is sent unchanged, since the dialog has no control for it.
			map.put("job", mWorker.getJob());
			map.put("weekday", getWeekday());
			map.put("rqType", AppContext.ORG_TYPE);
			map.put("id", mWorker.getId());
			// The request is kept in joRq so the callback can apply exactly the values that were
			// sent.
			final JSONObject joRq = new JSONObject(map);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("data", joRq.toString());
			String url = MyProperUtil.getUrl(this, "set_worker");
			new DhNet(url, params).doPost(new NetTask(this) {

				@Override
				public void doInUI(Response response, Integer transfer) {
					// The dialog closes on any response, success or not.
					mDialog.dismiss();
					if (BbgJSONUtil.isSuc(response)) {
						// setInfo reads job, num, timeSpan, weekday and taxRadio back from joRq,
						// and updateForSet then redraws. RESULT_OK tells the caller that the
						// worker changed.
						mWorker.setInfo(joRq);
						updateForSet();
						Toast.makeText(ActWorker.this,
								R.string.hda_t_set_worker_suc,
								Toast.LENGTH_SHORT).show();
						setResult(Activity.RESULT_OK);
						mDialog.dismiss();
					}
				}
			});
		}
	}

	/** 根据选中的复选框获取对应的星期位值 */
	private int getWeekday() {
		// Starts at 0 so unchecked days add nothing; for example, Sunday and Friday checked give 2
		// | 64 = 66.
		int weekday = 0;
		weekday = getWeekday(weekday, cbSunday, Calendar.SUNDAY);
		weekday = getWeekday(weekday, cbMonday, Calendar.MONDAY);
		weekday = getWeekday(weekday, cbTuesday, Calendar.TUESDAY);
		weekday = getWeekday(weekday, cbWednesday, Calendar.WEDNESDAY);
		weekday = getWeekday(weekday, cbThursday, Calendar.THURSDAY);
		weekday = getWeekday(weekday, cbFriday, Calendar.FRIDAY);
		weekday = getWeekday(weekday, cbSaturday, Calendar.SATURDAY);
		return weekday;
	}

	/** 选中时返回与对应位作或后的值 */
	private int getWeekday(int weekday, CheckBox cb, int dayInWeek) {
		if (cb.isChecked()) {
			// The bit index is the Calendar constant, so Calendar.MONDAY (2) sets 1 << 2 = 4 and
			// Calendar.SATURDAY (7) sets 128.
			weekday = weekday | (1 << dayInWeek);
		}
		return weekday;
	}
	
	/** 显示重置对话框 */
	private void showDialogResetPasswd() {
		// Asks for confirmation; only the confirm button sends the reset request.
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.haw_dm_reset_passwd)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								rqResetPasswd();
							}
						}).create().show();

	}

	/** 请求重置密碼 */
	private void rqResetPasswd() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", mWorker.getId());
		// editor carries the current user's uid from MainDO, while id names the worker being
		// reset.
		map.put("editor", MainDO.getIns().getUid());
		map.put("rqType", AppContext.ORG_TYPE);
		String url = MyProperUtil.getUrl(this, "reset_passwd");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// On failure the server's msg field is shown as a toast.
				if (BbgJSONUtil.isSuc(response)) {
					showDialogResetSuc();
				} else {
					Toast.makeText(ActWorker.this,
							BbgJSONUtil.getString(response.jSON(), "msg"),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** 显示重置成功对话框 */
	private void showDialogResetSuc() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_alert)
				.setMessage(R.string.haw_dm_reset_passwd_suc)
				.setPositiveButton(R.string.known, null).create().show();
	}

}
