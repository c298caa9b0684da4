package com.vellerix.cm.activity;

import android.content.Intent;
import android.widget.Toast;

import com.seldevan.common.activity.ActLoginBase;
import com.seldevan.common.util.BbgJSONUtil;

import org.json.JSONObject;

/**
 * Supplies the courier login endpoint and the steps after the shared login flow succeeds or fails.
 */
public final class ActLogin extends ActLoginBase {
	@Override
	protected String getUrlLogin() {
		return "cour/capLogin";
	}

	@Override
	protected void loginSuc(boolean isAutoLogin) {
		Intent intent = new Intent(this, ActMain.class);
		// Tells ActMain whether this login was automatic.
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
