/*
 * Builds and shows a dialog for adding or renaming a zone. A non-null zone puts the dialog in
 * modify mode with its name prefilled, and a non-null parent shows the parent's full name above
 * the input. A freight spinner appears only when an adapter is given and the zone is new or has no
 * children. It starts on the template index of the zone being edited or, for a new child, of its
 * parent. Confirming with a blank name shows a toast instead.
 */
package com.seldevan.cm.zone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.seldevan.cm.freight.BeanFreight;
import com.vellerix.cm.R;

final class UtilAddr {

	/**
	 * @param beanZone
	 *            用于修改地址用
	 * @param fAddrBean
	 *            用于添加子地址用
	 * @param adapterFreight
	 *            运费模板
	 */
	void showDialog(final Activity mActivity, final BeanZone beanZone,
			BeanZone fAddrBean, final ArrayAdapter<BeanFreight> adapterFreight) {
		View v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_zone,
				null);

		if (fAddrBean != null) {
			v.findViewById(R.id.dz_v_father).setVisibility(View.VISIBLE);
			TextView tvAddrFather = (TextView) v
					.findViewById(R.id.dz_tv_addr_father);
			tvAddrFather.setText(fAddrBean.getNameContainsFatherName());
		}

		final Spinner spFreight;
		// Zones that already have children get no spinner.
		if (adapterFreight != null
				&& (beanZone == null || beanZone.getListZone().isEmpty())) {
			v.findViewById(R.id.dz_v_freight).setVisibility(View.VISIBLE);
			spFreight = (Spinner) v.findViewById(R.id.adf_sp_freight);
			spFreight.setAdapter(adapterFreight);
			// A new top-level zone, with no parent, keeps the spinner's first item.
			if (beanZone == null) {
				if (fAddrBean != null) {
					spFreight.setSelection(fAddrBean.getIndexFreight());
				}
			} else {
				spFreight.setSelection(beanZone.getIndexFreight());
			}
		} else {
			// Assigned on both branches so the final variable can be read inside the click
			// listener.
			spFreight = null;
		}

		final EditText etAddr = (EditText) v.findViewById(R.id.dz_et_addr);

		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		if (beanZone == null) {
			dialog.setTitle(R.string.shop_zone_d_add);
		} else {
			dialog.setTitle(R.string.shop_zone_d_modify);
			etAddr.setText(beanZone.getName());
		}

		dialog.setView(v)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String addr = etAddr.getText().toString()
										.trim();
								// The input is trimmed first, so a name of only spaces counts as
								// blank.
								if (addr.equals("")) {
									Toast.makeText(mActivity,
											R.string.shop_zone_t_addr_null, 0)
											.show();
								} else {
									if (spFreight != null) {
										BeanFreight freight = (BeanFreight) spFreight
												.getSelectedItem();
									}

								}
							}
						}).create().show();
	}

}
