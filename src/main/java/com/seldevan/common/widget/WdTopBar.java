/*
 * Compound title bar that inflates its own layout into itself and reads the title and an optional
 * right-hand text from XML attributes. Code can later change the title, or show the right text
 * with a click listener.
 */
package com.seldevan.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevan.common.R;

/**
 * 标题栏：标题加右侧按钮文字。属性 wtbTitle 为标题，wtbRight 为右侧文字（没有时右侧不显示）。
 */
public class WdTopBar extends LinearLayout {
	private TextView tvTitle;
	private TextView tvRight;

	public WdTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated children are added directly to this layout.
		LayoutInflater.from(context).inflate(R.layout.common_wd_top_bar, this, true);
		tvTitle = (TextView) findViewById(R.id.cwtb_tv_title);
		tvRight = (TextView) findViewById(R.id.cwtb_tv_right);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WdTopBar);
		tvTitle.setText(ta.getString(R.styleable.WdTopBar_wtbTitle));
		String right = ta.getString(R.styleable.WdTopBar_wtbRight);
		// Recycled only after both attributes are read; the TypedArray must not be used
		// afterwards.
		ta.recycle();
		// Only a present attribute makes the right text visible; otherwise its visibility stays as
		// the layout sets it.
		if (right != null) {
			tvRight.setText(right);
			tvRight.setVisibility(View.VISIBLE);
		}
	}

	public void setText(int resId) {
		tvTitle.setText(resId);
	}

	public void setText(String text) {
		tvTitle.setText(text);
	}

	/** 显示右侧文字并设置其点击 */
	public void setTextRight(int resId, OnClickListener listener) {
		tvRight.setText(resId);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setOnClickListener(listener);
	}

	/**
	 * Sets only the listener; the right text stays hidden unless the attribute or setTextRight
	 * made it visible.
	 */
	public void setOnClickListenerRight(OnClickListener listener) {
		tvRight.setOnClickListener(listener);
	}
}
