/*
 * Login screen on top of ActLoginBase, which this class feeds with the login URL and the success
 * and failure handlers. A registration link appears only when the app config allows it. Success
 * opens ActMain, passing whether it was an automatic login, and closes this screen so Back does
 * not return to it; failure shows the server's "msg" text.
 */
package com.vellerix.cm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.seldevan.common.activity.ActLoginBase;
import com.seldevan.common.util.BbgJSONUtil;
import com.vellerix.cm.R;
import com.vellerix.cm.app.AppContext;
import com.vellerix.cm.app.NetUrlBbg;

import org.json.JSONObject;

public final class ActLogin extends ActLoginBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册入口
		if (AppContext.config.showRegist()) {
			View vRegist = findViewById(R.id.al_tv_regist);
			vRegist.setVisibility(View.VISIBLE);
			vRegist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ActLogin.this, ActRegist.class));
				}
			});
		}
	}

	@Override
	protected String getUrlLogin() {
		return NetUrlBbg.LOGIN_MAIN;
	}

	@Override
	protected void loginSuc(boolean isAutoLogin) {
		Intent intent = new Intent(this, ActMain.class);
		intent.putExtra("isAutoLogin", isAutoLogin);
		startActivity(intent);
		finish();
	}

	@Override
	protected void loginFail(JSONObject jo) {
		Toast.makeText(this, BbgJSONUtil.getString(jo, "msg"), Toast.LENGTH_SHORT)
				.show();
	}
}
