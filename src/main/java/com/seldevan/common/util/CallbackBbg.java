/*
 * Single-method callback; showDialogPasswd passes it a JSONObject.
 */
package com.seldevan.common.util;

/** 通用回调 */
public interface CallbackBbg {
	void suc(Object obj);
}
