/*
 * Static helpers: a bit-flag test, a short label for an expected delivery time relative to the
 * order time, a password dialog that stays open until something is typed, and whitespace stripping
 * for account input.
 */
package com.seldevan.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.seldevan.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** 通用工具 */
public class MyUtils {

	/** value 中是否含有 flag 的位 */
	public static boolean and(int value, int flag) {
		// All bits of flag must be set: and(6, 2) is true, but and(6, 3) is false because 6 & 3 is
		// 2. and(x, 0) is always true.
		return (value & flag) == flag;
	}

	/**
	 * 期望送达时间的描述：与下单同一天为 "HH:mm"，否则为 "MM-dd HH:mm"；没有期望时间时为 null。
	 */
	public static String getTimeExpe(long timeExpe, long orderTime) {
		// Zero or a negative value means no expected time.
		if (timeExpe <= 0) {
			return null;
		}
		Calendar expe = Calendar.getInstance();
		expe.setTimeInMillis(timeExpe);
		Calendar order = Calendar.getInstance();
		order.setTimeInMillis(orderTime);
		// Compares the year and the day of the year in the default time zone, so 23:30 and 00:10
		// the next day are different days and get the "MM-dd HH:mm" form.
		boolean sameDay = expe.get(Calendar.YEAR) == order.get(Calendar.YEAR)
				&& expe.get(Calendar.DAY_OF_YEAR) == order.get(Calendar.DAY_OF_YEAR);
		return new SimpleDateFormat(sameDay ? "HH:mm" : "MM-dd HH:mm", Locale.CHINA)
				.format(new Date(timeExpe));
	}

	/**
	 * 输入密码的对话框：密码为空时提示并保持对话框；否则关闭并回调 {"passwd": 密码}。
	 */
	public static void showDialogPasswd(final Context context, final CallbackBbg callback) {
		View v = LayoutInflater.from(context).inflate(R.layout.common_dialog_passwd, null);
		final EditText etPasswd = (EditText) v.findViewById(R.id.cdp_et_passwd);
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.common_dp_title).setView(v)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, null).create();
		// show must come first: getButton returns null until the dialog has been shown.
		dialog.show();
		// 替换确定键的点击，使密码为空时对话框不关闭
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String passwd = etPasswd.getText().toString();
						if ("".equals(passwd)) {
							Toast.makeText(context, R.string.common_t_passwd_null,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The dialog is closed before callback.suc runs.
						dialog.dismiss();
						JSONObject jo = new JSONObject();
						try {
							jo.put("passwd", passwd);
						} catch (JSONException e) {
							// The key is a non-null literal and the value is a String, so put does
							// not throw here.
							throw new IllegalStateException(e);
						}
						callback.suc(jo);
					}
				});
	}

	/** 输入的账号或电话，去掉所有空白 */
	public static String getTextTelAndAccountInput(EditText et) {
		// \s matches spaces, tabs and line breaks anywhere, so "12 34 56" becomes "123456".
		return et.getText().toString().replaceAll("\\s", "");
	}
}
