/*
 * First registration step: checks that the username and password are non-empty after trimming and
 * that the two password fields match, then posts them with fixed cercode fields. A progress dialog
 * shows during the request. On reply code 1 or 728 it stores the username, opens ActRegistNext
 * with the mid extra this screen received (0 if absent), and closes. Any other code shows the
 * reply's "message".
 */
package com.vellerix.cm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.activity.BaseAct;
import com.vellerix.cm.R;
import com.vellerix.cm.app.SharedPref;
import com.vellerix.cm.utils.MyProperUtil;
import com.vellerix.cm.utils.MyUtils;
import com.vellerix.cm.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public class ActRegist extends BaseAct {
	@InjectView(id = R.id.id_register_username)
	private EditText etUsername;

	@InjectView(id = R.id.id_register_password)
	private EditText etPassword;

	@InjectView(id = R.id.id_register_repassword)
	private EditText etRePassword;

	/**
	 * The framework binds this button's clicks to onClickCallBack by name.
	 */
	@InjectView(id = R.id.id_next, click = "onClickCallBack")
	private Button btnNext;

	private CustomProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
	}

	public void onClickCallBack(View view) {
		switch (view.getId()) {
		case R.id.id_next:
			String username = etUsername.getText().toString().trim();
			if ("".equals(username)) {
				// Focus moves to the failing field so the user can correct it directly.
				etUsername.requestFocus();
				Toast.makeText(this, R.string.t_account_null, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String passwd = etPassword.getText().toString().trim();
			if ("".equals(passwd)) {
				etPassword.requestFocus();
				Toast.makeText(this, R.string.t_passwd_null, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String rePasswd = etRePassword.getText().toString().trim();
			// The confirm field is trimmed too, so trailing spaces cause no mismatch, while an
			// empty confirm fails here.
			if (passwd.equals(rePasswd)) {
				dialog = CustomProgressDialog.createDialog(this).setMessage(
						"提交注册申请...");
				dialog.show();
				register(username, passwd, rePasswd);
			} else {
				Toast.makeText(this, R.string.t_check_new_passwd, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	public void register(final String username, String passwd, String rePasswd) {
		Map<String, Object> map = new HashMap<>();
		map.put("username", username);
		map.put("passwd", passwd);
		map.put("confirmPwd", rePasswd);
		map.put("cercodeValue", "YOUR_CERCODE_VALUE");
		map.put("cercodeKey", "bbg-cercode");
		String url = MyProperUtil.getUrl(this, "user_regist");
		new DhNet(url, MyUtils.packPostData(map)).doPost(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// Both codes are accepted as success.
				if (1 == JSONUtil.getInt(response.jSON(), "code") || 728 == JSONUtil.getInt(response.jSON(),"code")) {
					// Dismissed on both branches, since it was shown before the request was sent.
					dialog.dismiss();
					SharedPref.getIns().saveAccount(username);
					Intent intent = new Intent(ActRegist.this,
							ActRegistNext.class);
					// Forwards the extra under the same key that ActRegistNext reads.
					intent.putExtra(ActRegistNext.INTENT_EXTRA_MID,
							getIntent().getLongExtra(ActRegistNext.INTENT_EXTRA_MID, 0));
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(ActRegist.this, JSONUtil.getString(response.jSON(),"message"), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}

		});
	}

}
