/*
 * Turns each pushed custom message into a new-order alert. The JSON body goes to the handler that
 * the app registered through the static setter, if any, then the ringtone is played and the
 * announcing service is restarted. The handler is one static field, so the last registration
 * replaces any earlier one. A body that fails to parse is only logged, with no handler call, ring
 * or announcement.
 */
package com.vellerix.cm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.vellerix.cm.app.SharedPref;
import com.vellerix.cm.service.ServiceNewOrder;
import com.vellerix.cm.utils.BbgJSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 接收推送的自定义消息（新订单），交给已登记的处理者。
 */
public final class PushMessageReceiver extends BroadcastReceiver {

	/**
	 * Shared by all receiver instances; stays null until setHandlerNewOrder runs, and then push
	 * messages are not forwarded.
	 */
	private static HandlerNewOrder handlerNewOrder;

	public interface HandlerNewOrder {
		void handlerNewOrder(Long orderId, int orderType, Long orderCourId);
	}

	public static void setHandlerNewOrder(HandlerNewOrder handler) {
		handlerNewOrder = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every other push action reaching this receiver is ignored.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			try {
				// 消息格式：{"orderId":..,"orderType":..,"orderCourId":..}
				JSONObject jo = new JSONObject(message);
				// The JSON is parsed before this check, so a malformed body is logged even when no
				// handler is registered; a missing orderType reaches the handler as 0.
				if (handlerNewOrder != null) {
					handlerNewOrder.handlerNewOrder(BbgJSONUtil.getLong(jo, "orderId"), BbgJSONUtil.getInt(jo, "orderType", 0),
							BbgJSONUtil.getLong(jo, "orderCourId"));
				}
				// 用设置里选定的铃声提示（打不开时不响），并由 ServiceNewOrder 语音播报：它在创建时播报，故每单重新创建
				Ringtone ring = RingtoneManager.getRingtone(context, Uri.parse(SharedPref.getIns().getRing()));
				// getRingtone can return null for a URI it cannot open, which is why playing is
				// guarded.
				if (ring != null)
					ring.play();
				Intent speak = new Intent(context, ServiceNewOrder.class);
				context.stopService(speak);
				context.startService(speak);
			} catch (JSONException e) {
				Log.i("PushMessageReceiver", "消息格式错误：" + message);
			}
		}
	}
}
