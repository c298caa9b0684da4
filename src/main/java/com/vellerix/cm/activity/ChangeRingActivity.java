/*
 * Lists three system default sounds in a single-choice list and stores the chosen one's URI string
 * through SharedPref.saveRing. The stored string is compared with the current default URIs to
 * decide which row starts checked.
 */
package com.vellerix.cm.activity;

import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seldevan.common.activity.BaseAct;
import com.vellerix.cm.R;
import com.vellerix.cm.app.SharedPref;

import java.util.Arrays;

import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 更换新订单提示铃声：系统默认的通知、来电、闹钟铃声三选一。
 */
public final class ChangeRingActivity extends BaseAct {

	/** 与 R.array.acr_rings 的顺序一致 */
	private static final int[] TYPES = { RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM };

	@InjectView(id = R.id.acr_lv)
	private ListView lv;

	/**
	 * Filled in onCreate at the same positions as TYPES and the list rows.
	 */
	private String[] uris = new String[TYPES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_ring);
		for (int i = 0; i < TYPES.length; i++) {
			// Kept as strings so they can be compared directly with the saved ring string.
			uris[i] = RingtoneManager.getDefaultUri(TYPES[i]).toString();
		}
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, getResources().getStringArray(R.array.acr_rings)));
		// The saved string must equal one of the three URI strings exactly to match a row.
		lv.setItemChecked(Arrays.asList(uris).indexOf(SharedPref.getIns().getRing()), true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 单选模式下点击的行已被选中，这里只保存
				SharedPref.getIns().saveRing(uris[position]);
			}
		});
	}
}
