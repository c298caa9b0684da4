/*
 * Shows the login form, prefilled with the last saved account, and posts the account and password
 * to the server when the button is pressed. A reply whose ok is 1 is stored through the account
 * store, and then loginSuc(false) runs. Any other reply goes to loginFail, including one with no
 * ok or no JSON object. If the account store already holds a login when the screen is created,
 * loginSuc(true) is called right after the form is set up, and the subclass decides whether to
 * leave the screen.
 */
package com.seldevan.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.seldevan.common.R;
import com.seldevan.common.util.BbgApplication;
import com.seldevan.common.util.BbgJSONUtil;
import com.seldevan.common.util.MyUtils;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * 登录页。已有保存的登录时直接 loginSuc(true)。
 * <p>
 * 登录请求：POST getIp() + "/" + getUrlLogin()，表单字段 account、passwd。<br>
 * 成功应答：{"ok":1,"data":{"id":主体编号,"name":主体名,"fid":..,"status":..,"tag":..,
 * "uid":..,"udid":..,"tel":..,"job":..,"perm":..}}，data 经 DBAccountBase 保存并载入。<br>
 * 失败应答：ok 不为 1，带 "msg"。
 */
public abstract class ActLoginBase extends BaseAct {
	private EditText etAccount;
	private EditText etPasswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_act_login);
		etAccount = (EditText) findViewById(R.id.al_et_account);
		etPasswd = (EditText) findViewById(R.id.al_et_passwd);
		etAccount.setText(BbgApplication.getSharedPref().getAccount());
		findViewById(R.id.al_bt_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// isLogin reflects the load done at application start, or by an earlier saveLogin.
		if (BbgApplication.getDBAccount().isLogin()) {
			loginSuc(true);
		}
	}

	private void login() {
		// Whitespace is stripped first, so input of only spaces counts as empty, and the stripped
		// value is the one sent and later saved.
		final String account = MyUtils.getTextTelAndAccountInput(etAccount);
		if ("".equals(account)) {
			toast(R.string.t_account_null);
			return;
		}
		// The password is sent exactly as typed, spaces included.
		String passwd = etPasswd.getText().toString();
		if ("".equals(passwd)) {
			toast(R.string.common_t_passwd_null);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("passwd", passwd);
		// getIp has no trailing slash, so the "/" is needed: for example ip + "/" +
		// "cour/capLogin".
		String url = BbgApplication.getConfig().getIp() + "/" + getUrlLogin();
		new DhNet(url, params).doPostInDialog(getString(R.string.common_al_logining),
				new NetTask(this) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						JSONObject jo = response.jSON();
						// getInt with default 0 treats a missing ok, or a null jo, as a failure.
						if (BbgJSONUtil.getInt(jo, "ok", 0) == 1) {
							// Saved first, so the next onCreate prefills this account; saveLogin
							// then writes both tables, records the uid and reloads, so isLogin is
							// already true when loginSuc(false) runs, provided the rows load.
							BbgApplication.getSharedPref().saveAccount(account);
							BbgApplication.getDBAccount().saveLogin(account,
									BbgJSONUtil.getJSONObject(jo, "data"));
							loginSuc(false);
						} else {
							loginFail(jo);
						}
					}
				});
	}

	/** 登录接口的路径，如 "cour/capLogin" */
	protected abstract String getUrlLogin();

	/** 登录成功；isAutoLogin 为 true 时是启动时已保存的登录 */
	protected abstract void loginSuc(boolean isAutoLogin);

	/** 登录失败，jo 为应答（可为 null） */
	protected abstract void loginFail(JSONObject jo);
}
