/*
 * Second registration step: collects a name and phone number and posts them with the uid from
 * MainDO and the marketterId passed in the intent. The server's "message" is shown for every
 * reply, and the screen closes only when the code is 758.
 */
package com.vellerix.cm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public final class ActRegistNext extends BaseAct {
	/**
	 * Intent extra key shared with ActRegist, which forwards the value.
	 */
	static final String INTENT_EXTRA_MID = "1";

	@InjectView(id = R.id.arn_et_name)
	private EditText etName;
	@InjectView(id = R.id.arn_et_tel)
	private EditText etTel;
	@InjectView(click = "onClickCallBack", id = R.id.arn_bt_apply)
	private Button btnRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_regist_next);
	}

	public void onClickCallBack(View v) {
		switch (v.getId()) {
		case R.id.arn_bt_apply:
			courRegist();
			break;
		}
	}

	private void courRegist() {
		// Read without trimming, so only an exactly empty field is rejected.
		String name = etName.getText().toString();
		if ("".equals(name)) {
			toast(R.string.arn_t_name_not_null);
		} else {
			String tel = etTel.getText().toString();
			// The phone format is checked by MyUtils.isPhonenum before anything is sent.
			if (!MyUtils.isPhonenum(tel)) {
				toast(R.string.contact_t_illegal);
			} else {
				Map<String, Object> map = new HashMap<>();
				map.put("uid", MainDO.getIns().getUid());
				map.put("name", name);
				map.put("tel", tel);
				map.put("marketterId",
						getIntent().getLongExtra(INTENT_EXTRA_MID, 0));
				String url = MyProperUtil.getUrl(this, "cour_regist");
				new DhNet(url, MyUtils.packPostData(map)).doPostInDialog(new NetTask(this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						toast(JSONUtil.getString(response.jSON(), "message"));
						// Other codes leave the form open for another try.
						if (758 == JSONUtil.getInt(response.jSON(), "code")) {
							finish();
						}
					}
				});
			}
		}
	}

	/**
	 * Shows a short toast with the given text from the server reply.
	 */
	private void toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
