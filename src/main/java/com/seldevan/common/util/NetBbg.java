/*
 * Sends GET requests to the configured server, with the path appended to getIp() + "/" and an
 * empty parameter map. One form hands only replies whose ok is 1 to a GetBbg on the UI thread. The
 * other forwards every reply to a Handler as a message with what 0, which the receiver checks with
 * isSuc(Message).
 */
package com.seldevan.common.util;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/** 以 GET 访问服务器：路径（可带查询串）接在 getIp() + "/" 之后 */
public final class NetBbg {

	/** 一次 GET 请求 */
	public interface GetBbg {
		/** 路径及查询串，如 "cour/get_cour?cid=1" */
		StringBuilder urlPathAndData();

		/** 成功（ok 为 1）时在主线程调用 */
		void response(JSONObject jo);
	}

	private NetBbg() {
	}

	public static void getBbgUi(final GetBbg getBbg) {
		get(getBbg.urlPathAndData(), new NetTask(BbgApplication.getApp()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				JSONObject jo = response.jSON();
				// Replies whose ok is not 1 are dropped, and the GetBbg gets no call.
				if (isSuc(jo)) {
					getBbg.response(jo);
				}
			}
		});
	}

	/** 应答后向 handler 发一条消息，obj 为应答的 JSONObject（没有时为 null） */
	public static void getBbgUi(StringBuilder path, final Handler handler) {
		get(path, new NetTask(BbgApplication.getApp()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Unlike the GetBbg form, failures are passed on as well, so handlers must check
				// each message with isSuc(Message).
				handler.sendMessage(handler.obtainMessage(0, response.jSON()));
			}
		});
	}

	public static boolean isSuc(Message msg) {
		// instanceof is false for null, so a message without a JSON object counts as a failure.
		return msg.obj instanceof JSONObject && isSuc((JSONObject) msg.obj);
	}

	private static boolean isSuc(JSONObject jo) {
		return BbgJSONUtil.getInt(jo, "ok", 0) == 1;
	}

	private static void get(StringBuilder path, NetTask task) {
		// Any query data must already be in path, because the parameter map is always empty.
		String url = BbgApplication.getConfig().getIp() + "/" + path;
		new DhNet(url, new HashMap<String, Object>()).doGet(task);
	}
}
