/*
 * Waiting dialog with a spinner and a message line; create it through createDialog, which sets up
 * the window and layout before setMessage can find its text view.
 */
package com.vellerix.cm.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.vellerix.cm.R;

/**
 * 带转圈和提示文字的等待对话框
 */
public final class CustomProgressDialog extends Dialog {

	/**
	 * Private so that every instance comes from createDialog with its layout already set.
	 */
	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// Android requires window features to be requested before content is set, so this line
		// must precede setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	/**
	 * Returns this so the message can be chained onto createDialog(...).
	 */
	public CustomProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.cpd_tv_msg)).setText(message);
		return this;
	}
}
