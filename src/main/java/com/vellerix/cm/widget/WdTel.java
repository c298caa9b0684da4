/*
 * Shows a phone number and wires three click targets to it: tapping the number or the call view
 * opens the dialer with that number filled in, and the message view opens a text message addressed
 * to it. The handlers are attached only in setText, so before it runs no tap has an action.
 */
package com.vellerix.cm.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellerix.cm.R;

/**
 * 自定义组合控件，用来显示电话号码，可拨号或发短信
 */
public final class WdTel extends LinearLayout {
	final private TextView _tvTel;
	private final View _vMsg;
	private final View _vCall;
	private Context _context;
	
	public WdTel(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		final View view = LayoutInflater.from(context).inflate(R.layout.wg_tel, this, true);
		_tvTel = (TextView) view.findViewById(R.id.wtel_tel);
		_vCall = view.findViewById(R.id.wtel_call);
		_vMsg = view.findViewById(R.id.wtel_msg);
	}

	/**
	 * Hides only the number text; the call and message views stay and keep working.
	 */
	public void hideTel(){
		_tvTel.setVisibility(GONE);
	}
	public void setText(final String tel){
		_tvTel.setText(tel);
		_tvTel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 拨打电话
		  		 Uri uri = Uri.parse("tel:"+tel);
		  	        Intent call = new Intent();
		  	       // ACTION_DIAL opens the dialer with the number ready rather than placing the
		  	       // call.
		  	       call.setAction(Intent.ACTION_DIAL);
		  	       call.setData(uri);
		  	        _context.startActivity(call);
				
			}
		});
		_vCall.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 拨打电话
		  		 Uri uri = Uri.parse("tel:"+tel);
		  	        Intent call = new Intent();
		  	       call.setAction(Intent.ACTION_DIAL);
		  	       call.setData(uri);
		  	        _context.startActivity(call);
				
			}
		});
		_vMsg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:"+tel);
				// ACTION_SENDTO with an smsto: URI opens a message composer addressed to the
				// number.
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				_context.startActivity(it);
			}
		});
	}

}
