/*
 * Lets the user view and edit a name and phone number kept on the shared MainDO instance. If the
 * name is not loaded yet, it fetches the record from the server and fills the fields once the
 * reply arrives; otherwise it shows the cached values at once. The top bar's right button posts
 * the edited values and, on success, writes them back to MainDO and closes the screen.
 */
package com.vellerix.cm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.seldevan.common.activity.BaseAct;
import com.seldevan.common.util.NetBbg;
import com.seldevan.common.widget.WdTopBar;
import com.vellerix.cm.R;
import com.vellerix.cm.app.MainDO;
import com.vellerix.cm.app.NetUrlBbg;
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

public final class ActCourInfo extends BaseAct {
	@InjectView(id = R.id.aci_wtb)
	private WdTopBar wtb;
	@InjectView(id = R.id.aci_et_name)
	private EditText etName;
	@InjectView(id = R.id.aci_et_tel)
	private EditText etTel;

	/**
	 * The same instance the rest of the app reads, so changes made here are seen elsewhere.
	 */
	public MainDO mCour = MainDO.getIns();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cour_info);

		initView();
	}

	private void initView() {
		wtb.setOnClickListenerRight(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rqSetCour();
			}
		});

		// A null name is taken to mean the record has not been fetched yet.
		if (mCour.getName() == null) {
			rqGetCour();
		} else {
			showInfo();
		}
	}

	private void showInfo() {
		etName.setText(mCour.getName());
		etTel.setText(mCour.getTel());
	}

	private void rqGetCour() {
		NetBbg.getBbgUi(new NetBbg.GetBbg() {
			@Override
			public void response(JSONObject jo) {
				// The reply's "data" object replaces the cached fields before they are shown.
				mCour.set(JSONUtil.getJSONObject(jo, "data"));
				showInfo();
			}

			@Override
			public StringBuilder urlPathAndData() {
				// The query carries the id, e.g. id 42 gives COUR_GET followed by "?cid=42".
				return new StringBuilder(NetUrlBbg.COUR_GET).append("?cid=")
						.append(mCour.getId());
			}
		});
	}

	private void rqSetCour() {
		final String name = etName.getText().toString().trim();
		// Only the name is required; the phone may be sent empty.
		if ("".equals(name)) {
			toast(R.string.aci_t_name_null);
		} else {
			Map<String, Object> map = new HashMap<>();
			map.put("id", mCour.getId());
			map.put("name", name);
			final String tel = etTel.getText().toString().trim();
			map.put("tel", tel);
			final String url = MyProperUtil.getUrl(this, "set_cour");
			new DhNet(url, MyUtils.packPostData(map))
					.doPost(new NetTask(this) {
						@Override
						public void doInUI(Response response,
								Integer transfer) {
							if (BbgJSONUtil.isSuc(response)) {
								// The cache is updated only after the server confirms, so it never
								// holds unsaved values.
								mCour.set(name, tel);
								toast(R.string.t_set_suc);
								finish();
							}
						}
					});
		}
	}
}
