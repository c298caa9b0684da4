/*
 * Application entry point: after the base setup it initializes Dhroid, sets the JPush debug mode
 * from the active config, hands resources to UtilString, then starts JPush.
 */
package com.vellerix.cm.app;

import cn.jpush.android.api.JPushInterface;

import com.seldevan.common.util.BbgApplication;
import com.seldevan.common.util.BbgConfigCommon;
import com.vellerix.cm.utils.UtilString;

import net.duohuo.dhroid.Dhroid;

public final class BbgShopApplication extends BbgApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Dhroid.init(this);
		// With UtilsBbg as AppContext.config, isProd is true, so JPush debug mode is off.
		if (AppContext.config.isProd()) {
			JPushInterface.setDebugMode(false);// "&&[非调试模式]"
		} else {
			JPushInterface.setDebugMode(true);// "&&[调试模式]"
		}
		UtilString.getInstance().setResources(this.getResources());
		JPushInterface.init(this); // 初始化 JPush

	}

	@Override
	protected BbgConfigCommon getBbgConfig() {
		return AppContext.config;
	}

}
