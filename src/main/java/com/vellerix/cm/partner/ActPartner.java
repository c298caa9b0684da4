/*
 * Shows the partner list kept in the shared MainDO singleton, fetching it from the server only
 * when MainDO holds none yet, and lets the user act on each row. A tap opens ActPartnerDetail with
 * the row position. A long press opens a dialog that either agrees to an application (APPLY to
 * NORMAL) or ends the partnership (END). Status changes are posted to the server and, only on
 * success, written into the same BeanPartner object held in the shared list, so the adapter just
 * needs a refresh. This screen, its adapter and the detail screen all read that one MainDO list,
 * so positions must stay aligned between them.
 */
package com.vellerix.cm.partner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.seldevan.common.activity.BaseActLv;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.constants.CoopStatus;
import com.vellerix.cm.utils.BbgJSONUtil;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;
import com.vellerix.cm.utils.NetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public final class ActPartner extends BaseActLv {

	public MainDO mCour = MainDO.getIns();
	
	private List<BeanPartner> _listPartner;
	private AdapterPartner _adapterPartner;
	
	@Override
	protected void init() {
		
		wtb.setText(R.string.title_partner);

		// The refresh button always refetches; showViewPartner then builds a new adapter from
		// whatever MainDO holds afterwards.
		wtb.setTextRight(R.string.refresh, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rqGetPartnerList();
			}
		});
		// Only when MainDO has no list yet is it fetched; otherwise the cached list is shown at
		// once with no request.
		if (mCour.getListPartner() == null) {
			rqGetPartnerList();
		} else {
			showViewPartner();
		}
	}

	/**
	 * _adapterPartner is assigned only here, and every callback that uses it is reached through
	 * handlers installed here, so they always find it set.
	 */
	private void showViewPartner() {
		this._listPartner = mCour.getListPartner();
		this._adapterPartner = new AdapterPartner(this, _listPartner);
		lv.setAdapter(_adapterPartner);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// _listPartner is the very list the adapter shows, so the click position maps
				// straight to the bean.
				final BeanPartner beanPartner = _listPartner.get(position);
				// Only APPLY rows get the agree dialog; every other status, including one already
				// END, gets the end dialog.
				if (beanPartner.getStatus() == CoopStatus.APPLY) {
					showDialogApplyAgree(beanPartner);
				} else {
					showDialogEnd(beanPartner);
				}
				// Returning true marks the long press as handled, so the item click does not also
				// fire.
				return true;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ActPartner.this, ActPartnerDetail.class);
				// A position, not an id, is passed; ActPartnerDetail looks the partner up in
				// MainDO's list by it, so that list must not be reordered in between.
				intent.putExtra(ActPartnerDetail.INTENT_POSI, position);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen can change the shared BeanPartner (for example store its detail), so
		// rows are redrawn whatever the result code.
		_adapterPartner.notifyDataSetChanged();
	}

	/**
	 * 申请状态下对加盟申请进行处理（同意）
	 * @param beanPartner
	 */
	private void showDialogApplyAgree(final BeanPartner beanPartner) {
		// The agree dialog has only a positive button and no title or message; dismissing it
		// leaves the status unchanged.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton(R.string.apartner_d_agree, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				rqSetPartnerStatus(beanPartner, CoopStatus.NORMAL);
			}
		}).create().show();
	}
	
	/**
	 * 对加盟代理点进行结束
	 * @param beanPartner
	 */
	private void showDialogEnd(final BeanPartner beanPartner) {
		// Cancel does nothing; only confirm posts the END status.
		new AlertDialog.Builder(this).setTitle(R.string.dialog_alert)
		.setMessage(R.string.apartner_dm_end).setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.confirm, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rqSetPartnerStatus(beanPartner, CoopStatus.END);
					}
				}).create().show();
	}
	
	/**
	 * 获取加盟列表
	 */
	private void rqGetPartnerList() {
		// showViewPartner reads the list from MainDO rather than from this callback.
		NetUtil.getInstance().getPartnerList(this, new NetUtil.HandlerNetSuc() {
			@Override
			public void handle() {
				showViewPartner();
			}
		});
		
	}

	/**
	 * 设置加盟代理点状态
	 * @param beanPartner
	 * @param status 将要变为的状态
	 */
	private void rqSetPartnerStatus(final BeanPartner beanPartner, final int status) {
		// The request carries the partner id, the target status and the device udid, posted to the
		// configured "set_partner_status" URL.
		Map<String, Object> map = new HashMap<>();
		map.put("id", beanPartner.getId());
		map.put("status", status);
		map.put("udid", MainDO.getIns().getUdid());
		String url = MyProperUtil.getUrl(this, "set_partner_status");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// A failed request leaves the row unchanged and shows no message.
				if (BbgJSONUtil.isSuc(response)) {
					beanPartner.setStatus(status);
					_adapterPartner.notifyDataSetChanged();
					// The toast shows the server's own "message" field.
					toast(JSONUtil.getString(response.jSON(), "message"));
				}
			}
		});
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
